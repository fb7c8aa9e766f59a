/*
 * Wraps the UserInfo lookups. The OrLogin variants also start LoginActivity when no user is
 * stored, but still return the empty value, so callers must check what comes back.
 */
package com.alremex.adwarego.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alremex.adwarego.LoginActivity;
import com.alremex.adwarego.entity.UserInfo;

public class LoginUtil {
    public static String getUserIdOrLogin(Context context) {
        String userId = UserInfo.getUserId(context);
        if (TextUtils.isEmpty(userId)){
            // NEW_TASK lets this start from a context that is not an Activity.
            context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return userId;
    }
    public static UserInfo getUserInfoOrLogin(Context context) {
        UserInfo info = UserInfo.getUserInfo(context);
        // Here LoginActivity is started only when the lookup returns null.
        if (info ==null){
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return info;
    }

    public static String getUserId(Context context) {
        return UserInfo.getUserId(context);
    }
    public static UserInfo getUserInfo(Context context) {
        return UserInfo.getUserInfo(context);
    }
}
