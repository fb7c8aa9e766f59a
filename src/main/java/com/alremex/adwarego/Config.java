/*
 * Holds app-wide constants: preference keys for the welcome, guide, notification and display
 * switches, text length limits, thumbnail query suffixes, share page URLs and exchange bounds.
 */
package com.alremex.adwarego;

public class Config {

    // 欢迎页图片
    public static final String SP_WEL_IMAGE = "sp_welcome_image";
    // 引导页
    public static final String SP_GUIDE = "sp_guide";
    /**
     * Preference keys: changing one of these strings leaves values saved under the old key
     * unreachable.
     */
    public static final String SP_GUIDE_PLAY = "sp_guide_play";
    public static final String SP_GUIDE_ACT_DETAIL = "sp_guide_act_detail";
    public static final String SP_GUIDE_MINE = "sp_guide_mine";
    //直播流量提示
    public static final String SP_WIFI = "sp_wifi";

    public static final String SP_NOTIFY_VIBRATE = "sp_notify_vibrate";// 震动
    public static final String SP_NOTIFY_SOUND = "sp_notify_sound";// 声音
    public static final String SP_NOTIFY_COMMENT = "sp_notify_comment";// 评论
    public static final String SP_NOTIFY_FANS = "sp_notify_fans";// 关注
    public static final String SP_NOTIFY_SYSTEM = "sp_notify_system";// 系统消息
    public static final String SP_DANMAKU = "sp_danmaku";// 是否开启弹幕

    public static final int MEMORY_MAX_SIZE = 200;    //缓冲内存大小

    // 字数限制
    public static final int TEXT_MAX_REPORT = 200;     // 举报意见
    public static final int TEXT_MAX_NICKNAME = 10;    // 昵称
    public static final int TEXT_MAX_NORMAL = 20;
    public static final int TEXT_MAX_ZHIYE = 30;       // 职业
    public static final int TEXT_MAX_VIDEOTITLE = 20;  // 视频标题
    public static final int TEXT_MAX_FED = 200;      // 意见反馈

    // 内容缩略图
    public static final String QINIU_THUMB_300_200 = "?imageView2/1/w/500/h/250/q/75%7Cimageslim";
    /**
     * Suffixes appended to an image URL; the w and h values inside each string, not the constant
     * name, give the requested size (1000 by 500 here), at quality 75.
     */
    public static final String QINIU_THUMB_500_250 = "?imageView2/1/w/1000/h/500/q/75%7Cimageslim";
    public static final String QINIU_THUMB_300_300 = "?imageView2/1/w/500/h/500/q/75%7Cimageslim";

    // 分享
    public static final String ShareUrl = "http://www.share-site.example/share.html?id=";
    /**
     * URLs ending in id= expect the caller to append the item id; the invite URL takes no id.
     */
    public static final String ShareActUtl = "http://www.share-site.example/activity.html?id=";
    public static final String ShareWXUrl = "http://www.share-site.example/share.html?id=";
    public static final String SharePromotionalUtl = "http://www.share-site.example/invited.html";

    /**
     * Not final, unlike the bounds below, so the ratio can be replaced at runtime.
     */
    public static double DrawChangeMoney = 1; //兑换比例, 默认1:1
    public static final double DrawMax = 1000; //兑换最大RMB
    public static final double DrawMin = 0; //兑换最小RMB

}
