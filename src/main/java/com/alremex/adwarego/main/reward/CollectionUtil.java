/*
 * Sends activity-collection requests for the current user: adding an activity, removing it, and
 * fetching a page of collected activities. Each method first gets a user id from
 * LoginUtil.getUserIdOrLogin and stops on an empty id. It then builds JSON parameters with
 * Common.CreateJsonData and hands a JsonRunnable to ThreadPoolUtils, so results reach the caller
 * only through its OnHttpLinstener.
 */
package com.alremex.adwarego.main.reward;

import android.text.TextUtils;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

/**
 * 活动收藏Util
 */
public class CollectionUtil {

    /**
     * An empty activityId sends nothing and never calls the listener, so a caller waiting on
     * onSuccess or onFail gets no callback at all.
     */
    public static void addActivityCollection(String activityId, OnHttpLinstener onHttpLinstener) {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        // An empty user id ends the call here, before any request is queued and without touching
        // the listener.
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        if (!TextUtils.isEmpty(activityId)) {
            String params = Common.CreateJsonData(new String[]{"activityId", "" + activityId},
                    new String[]{"userId", userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addActivityCollection, params, onHttpLinstener));
        }
    }

    /**
     * Follows the same steps as addActivityCollection and posts the same activityId and userId
     * pair, only to the delete endpoint.
     */
    public static void deleteActivityCollection(String activityId, OnHttpLinstener onHttpLinstener) {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        if (!TextUtils.isEmpty(activityId)) {
            String params = Common.CreateJsonData(new String[]{"activityId", "" + activityId},
                    new String[]{"userId", userId});
            ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.deleteActivityCollection, params, onHttpLinstener));
        }
    }

    /**
     * Needs no activityId; page and size are sent as strings, so page 0 with size 20 becomes "0"
     * and "20" beside the userId.
     */
    public static void getActivityCollectionList(int page, int size, OnHttpLinstener onHttpLinstener) {
        String userId = LoginUtil.getUserIdOrLogin(MyApplication.getContext());
        if (TextUtils.isEmpty(userId)) {
            T.showShort(MyApplication.getContext(), "未登录");
            return;
        }
        String params = Common.CreateJsonData(new String[]{"page", "" + page},
                new String[]{"size", "" + size},
                new String[]{"userId", userId});

        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityCollectionList, params, onHttpLinstener));
    }

}
