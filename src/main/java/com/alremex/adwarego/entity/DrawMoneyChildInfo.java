/*
 * Serializable record of one money transaction. It holds the transaction's type, payment method
 * and source, status, amounts as doubles, and the user, video and activity it relates to. Only
 * toString adds behavior.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * 提现类,财务支出
 */

public class DrawMoneyChildInfo implements Serializable{
    /**
     * A fixed version number keeps serialized instances compatible across compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    public String transactionType;
    public String payType;
    public String transactionRecordId;
    public String createTime;
    public String isDelete;
    public double transactionAmount;
    public String paySource;
    public String userId;
    public String videoId;
    public double countAmount;
    public String activityId;
    public String transactionStatus;


    @Override
    public String toString() {
        // Lists every field except transactionStatus.
        return "DrawMoneyChildInfo{" +
                "transactionType='" + transactionType + '\'' +
                ", payType='" + payType + '\'' +
                ", transactionRecordId='" + transactionRecordId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", isDelete='" + isDelete + '\'' +
                ", transactionAmount=" + transactionAmount +
                ", paySource='" + paySource + '\'' +
                ", userId='" + userId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", countAmount=" + countAmount +
                ", activityId='" + activityId + '\'' +
                '}';
    }
}
