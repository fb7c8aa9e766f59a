/*
 * Serializable profile row for a person in a likes ranking. It holds identity and profile text,
 * balances kept as strings, and a friend flag plus follow, fan, like and total counts as ints.
 */
package com.alremex.adwarego.entity;

import java.io.Serializable;

/**
 * @Description: 个人点赞排名对应实体类
 */
public class PersonRankInfo implements Serializable{

    public String nickName;
    public String sex;
    public String headPortrait;
    public String profiles;
    public String area;
    public String birthday;
    public String balanceCount;
    public String reserveBalance;
    public String freezeBalance;
    public int isFriend;
    public int followNum;
    public int fansNum;
    public int greatNumber;
    public String userId;
    public int totalNumber;
}
