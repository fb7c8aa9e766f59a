/*
 * Wraps the push SDK's PushAgent as a process-wide singleton bound to the application context. Its
 * message handler passes each custom message to the main thread. There, onMessage reads
 * messageType, raises the matching public static unread counter and broadcasts the type.
 * getPushMsgNum sums the four counters. restart and addAlias pass straight through to the agent.
 */
package com.umeng.message.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送封装：注册消息处理、设置别名，并按类型累计未读推送数。
 * <p>
 * 推送的自定义消息为 JSON，messageType 与系统消息一致："0" 系统、"1" 粉丝、"2" 评论，另有 "3" 回复。
 * 每收到一条，对应计数加一，并发送广播 "com.umeng.message.push.action.NEW_MSG"（int 额外值 "status" 为该类型），
 * MainGroupActivity 收到后刷新角标；各消息页面请求成功后把对应计数清零。
 */
public class PushUtil {

    private static final String TAG = "PushUtil";
    private static final String ACTION_NEW_MSG = "com.umeng.message.push.action.NEW_MSG";

    /**
     * These match the numeric messageType values. A message of any other type is logged and is
     * neither counted nor broadcast.
     */
    private static final int TYPE_SYSTEM = 0;
    private static final int TYPE_FANS = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_REPLY = 3;

    // 未读推送数（只在主线程读写）
    public static int pushFansMsgNum = 0;
    public static int pushSystemMsgNum = 0;
    public static int pushComMsgNum = 0;
    public static int pushReplyMsgNum = 0;

    private static PushUtil pushUtil;

    private final Context context;
    private final PushAgent pushAgent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The application context is stored so the singleton does not hold an activity. Calls after
     * the first ignore their context argument.
     */
    public static synchronized PushUtil get(Context context) {
        if (pushUtil == null) {
            pushUtil = new PushUtil(context.getApplicationContext());
        }
        return pushUtil;
    }

    private PushUtil(Context context) {
        this.context = context;
        pushAgent = PushAgent.getInstance(context);
        // The handler is set in the constructor, so custom messages reach onMessage only after
        // get() has been called once.
        pushAgent.setMessageHandler(new PushAgent.MessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final String custom) {
                // Messages arrive on the push service's thread; counting and the broadcast run on
                // the main thread, where the screens read the counters.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessage(custom);
                    }
                });
            }
        });
    }

    /**
     * 开启（重新开启）推送接收。
     */
    public void restart() {
        pushAgent.enable();
    }

    /**
     * 设置别名，服务器按别名（用户 ID）推送。
     */
    public void addAlias(String alias, String type) {
        pushAgent.addAlias(alias, type);
    }

    /**
     * 未读推送总数。
     */
    public static int getPushMsgNum() {
        // Example: 1 fans, 2 system, 0 comment and 3 reply messages give 6.
        return pushFansMsgNum + pushSystemMsgNum + pushComMsgNum + pushReplyMsgNum;
    }

    private void onMessage(String custom) {
        int type;
        try {
            // Example: {"messageType":"2"} parses to 2 and raises pushComMsgNum.
            type = Integer.parseInt(new JSONObject(custom).getString("messageType"));
        } catch (JSONException | NumberFormatException e) {
            Log.e(TAG, "bad push message: " + custom);
            return;
        }
        switch (type) {
            case TYPE_SYSTEM:
                pushSystemMsgNum++;
                break;
            case TYPE_FANS:
                pushFansMsgNum++;
                break;
            case TYPE_COMMENT:
                pushComMsgNum++;
                break;
            case TYPE_REPLY:
                pushReplyMsgNum++;
                break;
            default:
                Log.e(TAG, "unknown push message type: " + custom);
                return;
        }
        // The broadcast is sent only after the counter is raised, so a receiver that reads the
        // totals already sees this message counted.
        Intent intent = new Intent(ACTION_NEW_MSG);
        intent.putExtra("status", type);
        context.sendBroadcast(intent);
    }
}
