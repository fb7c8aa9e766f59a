/*
 * Handles an incoming link Intent: it logs the parts of the URI and reads its "activityId" query
 * parameter. It then asks the server for that activity's detail on the thread pool. On success it
 * opens the matching screen through Common.goActivity; on failure it shows the server's message.
 */
package com.alremex.adwarego.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.entity.ActivityInfo;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;

public class JumpTool {
    private static final String TAG = "JumpTool";
    public static void getJumpData(final Activity act, Intent intent){
        // A null intent or a missing data URI ends the call silently. For "...?activityId=12" the
        // id is "12", and a missing parameter passes null on.
        if(intent==null)return;
        Uri uri=intent.getData();
        if(uri==null) return;
        uri.toString();
        Log.e(TAG,"url: "+uri);

        String scheme = uri.getScheme();
        Log.e(TAG,"scheme: "+scheme);

        String host = uri.getHost();
        Log.e(TAG,"host: "+host);

        int port = uri.getPort();
        Log.e(TAG,"host: "+port);

        String path = uri.getPath();          //获取path部分
        Log.e(TAG,"path: "+path);

        uri.getPathSegments();   //获取一个包含path中的各个部分的列表

        String query = uri.getQuery();    //获取查询参数部分，即？后面的内容
        Log.e(TAG,"query: "+query);

        String activityid = uri.getQueryParameter("activityId");
        Log.e(TAG,"activityId: "+activityid);
        getActivityDetail(act,activityid);
    }
    private static void getActivityDetail(final Activity act,String activityId){
        String uid= LoginUtil.getUserId(MyApplication.getContext());
        // A missing user id becomes an empty string, so the request always carries a userId field.
        if(uid==null){
            uid="";
        }
        String json= Common.CreateJsonData(new String[]{"activityId", activityId}, new String[]{"userId", uid});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getActivityDetail, json, new OnHttpLinstener() {
            @Override
            public void onSuccess(int id, String data) {
                // The response is parsed into MainDetailJson; a failed parse or an absent data
                // field ends the call silently.
                MainDetailJson mainJson= Common.fromJson(data,MainDetailJson.class);
                if(mainJson!=null&&mainJson.data!=null){
                    setInfo(act,mainJson.data);
                }
            }

            @Override
            public void onFail(int id, String data) {
                T.showShort(MyApplication.getContext(),data);
            }
        }));
    }
    public static void setInfo(Activity act,ActivityInfo info){
        // The numeric state is turned into a string by concatenating it with "".
        Common.goActivity(act, info.activityId, info.activityState + "");
    }
    /**
     * Target type for parsing the detail response; only its data field is read.
     */
    static class MainDetailJson{
        ActivityInfo data;
    }
}
