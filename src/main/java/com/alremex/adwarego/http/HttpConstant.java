/*
 * Holds the server endpoint URLs that the app's HTTP code posts to. Each one is built by appending
 * a path ending in ".do" to the shared MainUrl prefix. The strings are computed once, when the
 * class is initialized, so every field keeps the MainUrl value of that moment. The fields are
 * public, static and not final, so any code can reassign one at runtime, and later reads then see
 * the new value.
 */
package com.alremex.adwarego.http;

public class HttpConstant {
	/**
	 * Must keep its trailing slash, because every path below is concatenated with no separator;
	 * for example, MainUrl + "login.do" yields the prefix directly followed by login.do.
	 */
	private static String MainUrl = "https://www.videoshare-app.example/app/api/app/";

	public static String regist = MainUrl + "regist.do";//注册
	public static String updateUserPwd = MainUrl + "updateUserPwd.do";//修改密码
	public static String getCheckNum = MainUrl + "getCheckNum.do";//获取验证码
	public static String LoginUrl = MainUrl + "login.do";//登录
	public static String logout = MainUrl + "logout.do";//退出登录
	/**
	 * Split across two lines only for width; the value is still MainUrl followed by
	 * updateUserInfo.do.
	 */
	public static String updateUserInfo = MainUrl
			+ "updateUserInfo.do";//修改用户信息
	/**
	 * Carries the same label as updateUserPwd but resolves to a different path (updatePwd.do
	 * versus updateUserPwd.do), so swapping the two fields changes which server action is called.
	 */
	public static String updatePwd = MainUrl + "updatePwd.do";//修改密码
	public static String feedback = MainUrl + "feedback.do";//留言反馈
	public static String addMessage = MainUrl + "addMessage.do";//留言
	public static String uploadVideo = MainUrl + "uploadVideo.do";//上传视频
	public static String getVideoList = MainUrl + "getVideoList.do";//视频列表
	public static String updateUserVideo = MainUrl + "updateUserVideo.do";//编辑视频
	public static String addComment = MainUrl + "addComment.do";//视频评论
	public static String addCommentReply = MainUrl + "addCommentReply.do";//评论回复
	public static String getCommentList = MainUrl + "getCommentList.do";//获取视频评论列表
	public static String deleteComment = MainUrl + "deleteComment.do";//删除视频评论
	public static String addVideoCollection = MainUrl
			+ "addVideoCollection.do";//添加视频收藏
	public static String addLikeCount = MainUrl + "addLikeCount.do";//点赞
	public static String addFriend = MainUrl + "addFriend.do";//关注
	public static String deleteFriend = MainUrl + "deleteFriend.do";//取消关注
	public static String friendList = MainUrl + "friendList.do";//关注列表
	public static String searchVideo = MainUrl + "searchVideo.do";//搜索视频
	public static String getActivityList = MainUrl + "getActivityList.do";//获取活动列表
	public static String searchActivity = MainUrl + "searchActivity.do";//查询活动
	public static String getAdvertisingList = MainUrl
			+ "getAdvertisingList.do";//广告列表
	public static String personRankList = MainUrl + "personRankList.do";// 排行榜
	public static String addDanmaku = MainUrl + "addDanmaku.do";//添加弹幕
	public static String getDanmakuList = MainUrl + "getDanmakuList.do";//获取弹幕
	public static String updateReportVideo = MainUrl
			+ "updateReportVideo.do";//举报视频
	public static String addClickCount = MainUrl + "addClickCount.do";//视频点击量
	public static String getActivityVideoList = MainUrl
			+ "getActivityVideoList.do";//活动视频列表
	public static String getHotVideoList = MainUrl + "getHotVideoList.do";//热门视频列表
	public static String getVideoCollectionList = MainUrl
			+ "getVideoCollectionList.do";//视频收藏列表
	public static String getVideoDetail = MainUrl + "getVideoDetail.do";//视频详情
	public static String getSessionList = MainUrl + "getSessionList.do";//查询私信对话列表
	public static String getMessageList = MainUrl + "getMessageList.do";//查询私信聊天记录
	public static String deleteVideoCollection = MainUrl
			+ "deleteVideoCollection.do";//取消视频收藏
	public static String getUserInfo = MainUrl + "getUserInfo.do";//获取用户信息
	public static String getOtherInfo = MainUrl + "getOtherInfo.do";//查看他人资料
	public static String getActivityDetail = MainUrl + "getActivityDetail.do";//获取活动详情
	public static String getRecommendVideoList = MainUrl
			+ "getRecommendVideoList.do";//推荐视频列表
	public static String fansList = MainUrl + "fansList.do";//粉丝列表
	/**
	 * The label concerns settlement timing while the path is getClause.do; match server routes by
	 * the path, not the label.
	 */
	public static String getClause = MainUrl + "getClause.do";//获取结算时间
	/**
	 * The entries from here through getDrawMoneyList form the withdrawal group: password setup and
	 * reset, validation of details, the withdrawal itself and its history.
	 */
	public static String updateDrawPwd = MainUrl + "updateDrawPwd.do";//设置提现密码
	public static String validateDrawInfo = MainUrl
			+ "validateDrawInfo.do";//验证提现信息
	public static String updateForgetDrawPwd = MainUrl
			+ "updateForgetDrawPwd.do";//忘记提现密码
	public static String setDrawInfo = MainUrl + "setDrawInfo.do";//设置提现信息
	public static String getActivityRank = MainUrl + "getActivityRank.do";//活动排行
	public static String drawMoney = MainUrl + "drawMoney.do";//提现
	public static String getDrawMoneyList = MainUrl
			+ "getDrawMoneyList.do";//收益提现接口
	public static String getActivityGoodVideoList = MainUrl
			+ "getActivityGoodVideoList.do";//活动精视频列表
	public static String addActivityCollection = MainUrl
			+ "addActivityCollection.do";//视频参加活动
	public static String deleteActivityCollection = MainUrl
			+ "deleteActivityCollection.do";//取消视频参加活动
	public static String getActivityCollectionList = MainUrl
			+ "getActivityCollectionList.do";//获取已参加活动列表
	public static String getSystemList = MainUrl + "getSystemList.do";//系统消息列表
	public static String getRecordList = MainUrl
			+ "getRecordList.do";//获取可提现的记录接口
	public static String getRecordDetails = MainUrl
			+ "getRecordDetails.do";//获取可提现的记录详情接口
	public static String addVideoShare = MainUrl + "addVideoShare.do";//分享+1
	public static String getAppVersion = MainUrl + "getAppVersion.do";//检查版本号
	public static String getPushSettings = MainUrl
			+ "getPushSettings.do";//查询推送设置接口
	public static String addPushSettings = MainUrl
			+ "addPushSettings.do";//增加或修改推送设置接口
	public static String getTransactionRecordList = MainUrl
			+ "getTransactionRecordList.do";//查询交易记录列表接口
	public static String getTransactionRecord = MainUrl
			+ "getTransactionRecord.do";//查询交易记录详情接口
	public static String getStartPage = MainUrl
			+ "getStartPage.do";//获取启动页
	/**
	 * The field name does not match the path: getOrder resolves to getOrderStr.do, so search by
	 * the path when tracing this server call.
	 */
	public static String getOrder = MainUrl + "getOrderStr.do";//获取签名订单
	public static String getToken = MainUrl + "getToken.do";//获取token
	public static String getUserCommentList = MainUrl
			+ "getUserCommentList.do";//获取与我相关的评论
	public static String getUserMessageNum = MainUrl
			+ "getUserMessageNum.do";//查询与我相关消息数量接口
	public static String updateMsg = MainUrl + "updateMsg.do";//修改信息读取状态接口
	public static String getRewardList = MainUrl + "getRewardList.do";//获取飞球礼物列表
	public static String updateReward = MainUrl + "updateReward.do";//赠送飞球礼物
	public static String verifyUpload = MainUrl + "verifyUpload.do";//上传前验证
	public static String getLoginVideoList = MainUrl
			+ "getLoginVideoList.do";//登录广告列表
	public static String getUseVideoList = MainUrl + "getUseVideoList.do";//视频正常使用
	public static String getVideoCategoryList = MainUrl
			+ "getVideoCategoryList.do";//视频分类列表
	/**
	 * Shares its label with uploadVideo but targets addVideo.do, which is a separate path.
	 */
	public static String addVideo = MainUrl + "addVideo.do";//上传视频
	public static String getMyVideoList = MainUrl + "getMyVideoList.do";// 获取我的视频列表
	public static String getOtherVideoList = MainUrl
			+ "getOtherVideoList.do";// 获取他人视频列表
	/**
	 * videoCollection.do differs from addVideoCollection.do, and getVideoCollList differs from
	 * getVideoCollectionList; each pair is two separate endpoints despite similar labels.
	 */
	public static String videoCollection = MainUrl + "videoCollection.do";// 视频收藏
	public static String getVideoCollList = MainUrl
			+ "getVideoCollList.do";// 获取收藏视频列表视频收藏
	public static String delUserVideo = MainUrl + "delUserVideo.do";// 删除视频
	/**
	 * Matches deleteVideoCollection by label, yet posts to delCVideo.do.
	 */
	public static String delCVideo = MainUrl + "delCVideo.do";// 取消视频收藏
	public static String allActList = MainUrl + "allActList.do";// 首页活动列表
	public static String search = MainUrl + "search.do";// 活动视频查询
	/**
	 * Last entry; new endpoints go above the closing brace in the same MainUrl + path form, so
	 * they share the prefix.
	 */
	public static String tjList = MainUrl + "tjList.do";// 首页推荐列表

}
