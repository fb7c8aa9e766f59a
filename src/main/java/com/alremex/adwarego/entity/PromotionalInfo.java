/*
 * Serializable entry for one invited user on the promotion screen. It holds the invitation id, the
 * time, a receive flag, the invitee's profile and the reward amount.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * @Description: 推广Fragment对应实体类
 *
 */
public class PromotionalInfo implements Serializable {

    public String invitationId;
    public String createTime;
    public int isReceive;
    public String nickName;
    public String userId;
    public String headPortrait;
    public String rewardAmount;

}
