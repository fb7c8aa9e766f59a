/*
 * Logged-in user's profile, account and balance data. It is stored as a string in preferences
 * under SP_KEY and parsed back with Common.fromJson when asked for.
 */
package com.alremex.adwarego.entity;

import android.content.Context;
import android.text.TextUtils;

import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.SPUtils;

/**
 * @Description: 登录用户信息
 */
public class UserInfo {

    public static final String SP_KEY = "sp_UserInfo";

    public String userId;
    public String account;
    public String nickName;
    public String sex;
    public String headPortrait;
    public String createTime;
    public String realName;
    public String idcard;
    public String wxAccount;
    public String zfbAccount;
    public String phone;
    public String profession;
    public String profiles;
    public String area;
    public String birthday;
    public String balanceCount;
    public String reserveBalance;
    public String freezeBalance;
    public String grossuIncome;

    public String servicePrice;

    public int followNum;
    public int fansNum;
    public int greatNumber;
    public int totalNumber;

    /**
     * Reads the string saved under SP_KEY, with an empty default. A missing or empty value returns
     * null; otherwise Common.fromJson builds a new UserInfo. Nothing is cached, so each call reads
     * and parses again.
     */
    public static UserInfo getUserInfo(Context context) {
        String userInfoStr = (String) SPUtils.get(context, SP_KEY, "");
        UserInfo userInfo = null;
        if (!TextUtils.isEmpty(userInfoStr)) {
            userInfo = Common.fromJson(userInfoStr, UserInfo.class);
        }
        return userInfo;
    }

    /**
     * Null-safe shortcut that returns null when no user is stored and that user's id otherwise.
     */
    public static String getUserId(Context context) {
        UserInfo info = getUserInfo(context);
        return info == null ? null : info.userId;
    }

}
