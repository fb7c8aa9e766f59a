/*
 * Video entry for a personal home page, holding video, owner and earnings data. The click, like
 * and share counts are read only as strings through Common.formatInteger. The add methods raise a
 * count by one and return its new formatted value, so a caller can update a shown counter in one
 * call. updateInfo refreshes an instance in place from another, so anyone holding this object sees
 * the new data.
 */
package com.alremex.adwarego.entity;

import com.alremex.adwarego.tools.Common;

import java.io.Serializable;

/**
 * 个人主页视频
 */
public class MineVideoInfo implements Serializable {

    public String proceeds;

    /**
     * Private, like clickLikeNum, so outside code reads this count only in formatted form and
     * changes it only through addClickNum or updateInfo.
     */
    private int clickCount;

    public String videoUrl;

    public String videoCoverUrl;

    public String createTime;
    public String videoId;
    public String videoTitle;

    private int clickLikeNum;
    public String userId;
    public String amountMoney;
    public double likeAmount;
    public double goodAmount;
    public String nickName;

    public String headPortrait;
    public String videoGrade;
    public int isFriend;

    public int isLike;

    public int activityState;

    public int shareNum;

    public String activityTitle;

    /**
     * Copies every field from the given instance into this one, including the private counters. A
     * null argument leaves this instance unchanged. String fields end up sharing the other
     * instance's references.
     */
    public void updateInfo(MineVideoInfo otherInfo) {
        if (otherInfo != null) {
            this.proceeds = otherInfo.proceeds;
            this.clickCount = otherInfo.clickCount;
            this.videoUrl = otherInfo.videoUrl;
            this.videoCoverUrl = otherInfo.videoCoverUrl;
            this.createTime = otherInfo.createTime;
            this.videoId = otherInfo.videoId;
            this.videoTitle = otherInfo.videoTitle;
            this.clickLikeNum = otherInfo.clickLikeNum;
            this.userId = otherInfo.userId;
            this.amountMoney = otherInfo.amountMoney;
            this.likeAmount = otherInfo.likeAmount;
            this.goodAmount = otherInfo.goodAmount;
            this.nickName = otherInfo.nickName;
            this.headPortrait = otherInfo.headPortrait;
            this.videoGrade = otherInfo.videoGrade;
            this.isFriend = otherInfo.isFriend;
            this.isLike = otherInfo.isLike;
            this.activityState = otherInfo.activityState;
            this.activityTitle = otherInfo.activityTitle;
            this.shareNum = otherInfo.shareNum;
        }
    }

    public String getClickCount() {
        return Common.formatInteger(clickCount);
    }

    public String getClickLikeNum(){
        return Common.formatInteger(clickLikeNum);
    }

    public String getShareNum(){
        return Common.formatInteger(shareNum);
    }

    /**
     * Increments before formatting, so a share count of 4 becomes 5 and the returned text is the
     * formatted 5. The like and click variants below work the same way.
     */
    public String addShareNum(){
        ++shareNum;
        return Common.formatInteger(shareNum);
    }

    public String addClickLikeNum(){
        ++clickLikeNum;
        return Common.formatInteger(clickLikeNum);
    }

    public String addClickNum(){
        ++clickCount;
        return Common.formatInteger(clickCount);
    }

    /**
     * Returns this same instance, not a copy, so changes made through the result show up here.
     */
    public MineVideoInfo getVideoInfo(){
        return this;
    }

    @Override
    public String toString() {
        // Includes every field and prints the counters as raw ints, not formatted.
        return "MineVideoInfo{" +
                "proceeds='" + proceeds + '\'' +
                ", clickCount=" + clickCount +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoCoverUrl='" + videoCoverUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", videoId='" + videoId + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", clickLikeNum=" + clickLikeNum +
                ", userId='" + userId + '\'' +
                ", amountMoney='" + amountMoney + '\'' +
                ", likeAmount=" + likeAmount +
                ", goodAmount=" + goodAmount +
                ", nickName='" + nickName + '\'' +
                ", headPortrait='" + headPortrait + '\'' +
                ", videoGrade='" + videoGrade + '\'' +
                ", isFriend=" + isFriend +
                ", isLike=" + isLike +
                ", activityState=" + activityState +
                ", shareNum=" + shareNum +
                ", activityTitle='" + activityTitle + '\'' +
                '}';
    }

}
