/*
 * Report screen for one video, whose id arrives in the "videoId" extra. Six checkboxes act as a
 * single choice through switchCheck, and each click also sets a numeric reportType. Only the
 * choices cb_3 and cb_6 reveal the text box, and they require it to be filled. Submitting sends
 * user id, video id, type and text as JSON through JsonRunnable on the thread pool, and the screen
 * closes only when the server reports success. A TextWatcher trims input that goes past
 * Config.TEXT_MAX_REPORT.
 */
package com.alremex.adwarego.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alremex.adwarego.Config;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.T;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private String videoId;
    private CheckBox cb_1, cb_2, cb_3, cb_4, cb_5, cb_6;
    private EditText edit_report;
    /**
     * Server code for the chosen reason: cb_1 0, cb_4 1, cb_2 2, cb_5 3, cb_3 4, cb_6 5. It starts
     * at 0 to match cb_1 being checked in initView.
     */
    int reportType = 0;

    public static void start(Context context, String videoId) {
        context.startActivity(new Intent(context, ReportActivity.class)
                .putExtra("videoId", videoId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initView();
    }

    private void initView() {
        videoId = getIntent().getStringExtra("videoId");
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.my_blue));
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.INVISIBLE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("举报");
        edit_report = (EditText) findViewById(R.id.edit_report);
        edit_report.addTextChangedListener(mTextWatcher);
        cb_1 = (CheckBox) findViewById(R.id.cb_1);
        cb_2 = (CheckBox) findViewById(R.id.cb_2);
        cb_3 = (CheckBox) findViewById(R.id.cb_3);
        cb_4 = (CheckBox) findViewById(R.id.cb_4);
        cb_5 = (CheckBox) findViewById(R.id.cb_5);
        cb_6 = (CheckBox) findViewById(R.id.cb_6);
        cb_1.setOnClickListener(this);
        cb_2.setOnClickListener(this);
        cb_3.setOnClickListener(this);
        cb_4.setOnClickListener(this);
        cb_5.setOnClickListener(this);
        cb_6.setOnClickListener(this);
        // Preselects the first reason and hides the text box.
        switchCheck(R.id.cb_1);

    }

    /**
     * Checks exactly the box with the given id and unchecks the other five. The text box is
     * visible only for cb_3 and cb_6.
     */
    private void switchCheck(int id) {
        cb_1.setChecked(id == R.id.cb_1);
        cb_2.setChecked(id == R.id.cb_2);
        cb_3.setChecked(id == R.id.cb_3);
        cb_4.setChecked(id == R.id.cb_4);
        cb_5.setChecked(id == R.id.cb_5);
        cb_6.setChecked(id == R.id.cb_6);
        if (id == R.id.cb_6 || id == R.id.cb_3) {
            edit_report.setVisibility(View.VISIBLE);
        } else {
            edit_report.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                String reportContext = edit_report.getText().toString();
                // The current text is sent whatever reason is chosen. For example, text typed
                // under cb_6 is still sent after switching to cb_1, which hides the box.
                updateReportVideo(videoId, reportType, reportContext);
                break;
            case R.id.bar_left:
                finish();
                break;
            case R.id.cb_1:
                reportType = 0;
                switchCheck(v.getId());
                break;
            case R.id.cb_2:
                reportType = 2;
                switchCheck(v.getId());
                break;
            case R.id.cb_3:
                reportType = 4;
                // The hint is changed before switchCheck shows the box, so the box appears with
                // the matching prompt.
                edit_report.setHint("请举证GoAdGo中的视频链接");
                switchCheck(v.getId());
                break;
            case R.id.cb_4:
                reportType = 1;
                switchCheck(v.getId());
                break;
            case R.id.cb_5:
                reportType = 3;
                switchCheck(v.getId());
                break;
            case R.id.cb_6:
                reportType = 5;
                edit_report.setHint("详细填写，帮助举报得到更好受理");
                switchCheck(v.getId());
                break;
            case R.id.btn_report_intro:
                IntroActivity.start(this, IntroActivity.TYPE_REPORT);
                break;
        }
    }

    private void updateReportVideo(String videoId, int reportType, String reportContext) {
        // Text is required only for types 4 and 5, the cb_3 and cb_6 reasons, each with its own
        // prompt.
        if ((reportType == 4 || reportType == 5) && TextUtils.isEmpty(reportContext)) {
            T.showCenter(reportType == 4 ? "请举证GoADGO中的视频链接" : "详细填写，帮助举报得到更好受理");
            return;
        }
        // When no user id is returned, submission stops with no request and no message from this
        // method.
        String userId = LoginUtil.getUserIdOrLogin(this);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // + "" turns each value into a String; a null videoId becomes the text "null".
        String data = Common.CreateJsonData(
                new String[]{"userId", userId + ""},
                new String[]{"videoId", videoId + ""},
                new String[]{"reportType", reportType + ""},
                new String[]{"reportContext", reportContext + ""});
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.updateReportVideo, data, new OnHttpLinstener() {
            @Override
            public void onSuccess(int what, String result) {
                // The screen closes only on success. On failure the error is shown and the user's
                // choices and text stay in place.
                T.showCenter("举报成功");
                finish();
            }

            @Override
            public void onFail(int what, String error) {
                T.showCenter(error);
            }
        }));
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: at the limit with the cursor at the end, typing one more character gives
            // selection 201..201, and delete(200, 201) removes it. setTextKeepState then keeps the
            // cursor position.
            int nSelStart = edit_report.getSelectionStart();
            int nSelEnd = edit_report.getSelectionEnd();
            boolean nOverMaxLength = s.length() > Config.TEXT_MAX_REPORT;
            if (nOverMaxLength) {
                T.showCenter("最多输入200个字符");
                s.delete(nSelStart - 1, nSelEnd);
                edit_report.setTextKeepState(s);
            }
        }
    };
}
