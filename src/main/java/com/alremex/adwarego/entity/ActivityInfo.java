/*
 * Plain data holder for one activity shown on the home page. Its public fields cover the supplier,
 * timing, amounts, state, counters and display assets. It is Serializable so an instance can be
 * passed whole, and its only logic is a debugging toString.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * 首页活动广告实体类
 */

public class ActivityInfo implements Serializable {
    /**
     * A fixed version number keeps earlier serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    public double activityAmount;
    public String supplierId;
    public String activityStartTime;
    public String priority;
    public String activityId;
    public String activityEndTime;
    public String activityTitle;
    public String activitySubTitle;
    public int activityState;
    public String eachAmount;
    public String activityProfile;

    public int isAttention;
    public int isCollection;

    public int activityType;

    public String supplierName;

    public String logo;

    public int clickCount;
    /**
     * 视频数量
     */
    public int videoCount;

    public String activityClause;
    public int attendCount;
    public String activityBanner;

    public double residualAmount;


    @Override
    public String toString() {
        // Prints only some fields. It leaves out activityType, supplierName, clickCount,
        // videoCount, activityClause, activityBanner, residualAmount and isCollection, and it
        // shows the double activityAmount quoted like the strings.
        return "ActivityInfo{" +
                "activityAmount='" + activityAmount + '\'' +
                ", supplierId='" + supplierId + '\'' +
                ", activityStartTime='" + activityStartTime + '\'' +
                ", priority='" + priority + '\'' +
                ", activityId='" + activityId + '\'' +
                ", activityEndTime='" + activityEndTime + '\'' +
                ", activityTitle='" + activityTitle + '\'' +
                ", activitySubTitle='" + activitySubTitle + '\'' +
                ", activityState=" + activityState +
                ", eachAmount='" + eachAmount + '\'' +
                ", activityProfile='" + activityProfile + '\'' +
                ", isAttention=" + isAttention +
                ", attendCount=" + attendCount +
                ", logo='" + logo + '\'' +

                '}';
    }
}
