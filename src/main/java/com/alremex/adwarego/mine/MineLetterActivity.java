/*
 * Message-centre screen that links to system messages and to comment/reply messages, with an
 * unread badge for each. Badge state lives in PushUtil's static counters and is re-read on every
 * onResume, so counts that changed while another screen was open show up on return.
 */
package com.alremex.adwarego.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.MyApplication;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.umeng.message.push.PushUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 消息列表
 */

public class MineLetterActivity extends BaseActivity implements View.OnClickListener {


    private TextView txt_newmsg;
    private TextView txt_mUnread;
    private TextView txt_time;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private TextView txt_sys_mUnread;
    private TextView txt_reply_mUnread;

    /**
     * Can be called from code that has no Activity: it uses the application context, and
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
     */
    public static void start() {
        Context context = MyApplication.getContext();
        Intent intent = new Intent(context, MineLetterActivity.class);
        context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_letter);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system badge shows for any count above zero. The reply badge sums the comment and
        // reply counts, so 0 comments plus 2 replies shows it and 0 plus 0 hides it.
        txt_sys_mUnread.setVisibility(PushUtil.pushSystemMsgNum > 0 ? View.VISIBLE : View.GONE);
        txt_reply_mUnread.setVisibility(PushUtil.pushComMsgNum
                + PushUtil.pushReplyMsgNum > 0 ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("消息通知");
        txt_mUnread = (TextView) findViewById(R.id.txt_mUnread);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_newmsg = (TextView) findViewById(R.id.txt_newmsg);

        txt_sys_mUnread = (TextView) findViewById(R.id.txt_sys_mUnread);
        txt_reply_mUnread = (TextView) findViewById(R.id.txt_reply_mUnread);
        
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own list through that screen's static start method, and the back
        // button finishes this screen.
        switch (v.getId()) {
            case R.id.layout_system_letter:
                MineSystemMsgActivity.start();
                break;
            case R.id.layout_reply_letter:
                MineCommentMsgActivity.start();
                break;
            case R.id.bar_left:
                finish();
                break;
           
        }
    }
}
