/*
 * Shows five notification switches and keeps them in step with local preferences and a server. On
 * each resume, getPushSettings fetches the user's system, fans and comment flags and stores them
 * under sp_notify_* keys. setInfo then copies all five stored values onto the switches, defaulting
 * to on when a key is absent. Tapping one of the three server-backed switches sends all three
 * current states through addPushSettings, while the sound and vibrate switches are only written to
 * preferences. A missing user id stops both requests before any network call.
 */
package com.alremex.adwarego.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.http.HttpConstant;
import com.alremex.adwarego.http.JsonRunnable;
import com.alremex.adwarego.http.OnHttpLinstener;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.Common;
import com.alremex.adwarego.tools.LoginUtil;
import com.alremex.adwarego.tools.SPUtils;
import com.kyleduo.switchbutton.SwitchButton;

public class MineSetNotifyActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Assigned in initView; the first three mirror server flags, the last two are local-only
     * preferences.
     */
    private SwitchButton switch_notify_system;
    private SwitchButton switch_notify_fans;
    private SwitchButton switch_notify_comment;
    private SwitchButton switch_notify_sound;
    private SwitchButton switch_notify_vibrate;

    /**
     * No extras are passed, so every switch state comes from preferences and the server.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MineSetNotifyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_set_notify);
        initView();

        // Listeners are attached after initView because the fields are null until it runs; click
        // events are used, and setChecked calls from setInfo are not clicks, so restoring state
        // does not trigger a save.
        switch_notify_system.setOnClickListener(this);
        switch_notify_fans.setOnClickListener(this);
        switch_notify_comment.setOnClickListener(this);
        switch_notify_sound.setOnClickListener(this);
        switch_notify_vibrate.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to this screen refreshes the switches; they are
        // only updated once a success or failure callback arrives.
        getPushSettings();
    }

    /**
     * Every flag defaults to true, so with no stored values (for example a fresh install followed
     * by a failed fetch) all five switches show on. The sound and vibrate values always come from
     * local storage, never from the server.
     */
    private void setInfo() {
        boolean isSystemEnable = SPUtils.get(this, "sp_notify_system", true);
        boolean isFansEnable = SPUtils.get(this, "sp_notify_fans", true);
        boolean isCommentEnable = SPUtils.get(this, "sp_notify_comment", true);
        boolean isSoundEnable = SPUtils.get(this, "sp_notify_sound", true);
        boolean isVibrateEnable = SPUtils.get(this, "sp_notify_vibrate", true);

        switch_notify_system.setChecked(isSystemEnable);
        switch_notify_fans.setChecked(isFansEnable);
        switch_notify_comment.setChecked(isCommentEnable);

        switch_notify_sound.setChecked(isSoundEnable);
        switch_notify_vibrate.setChecked(isVibrateEnable);
    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("系统通知");

        switch_notify_system = (SwitchButton) findViewById(R.id.switch_notify_system);
        switch_notify_fans = (SwitchButton) findViewById(R.id.switch_notify_fans);
        switch_notify_comment = (SwitchButton) findViewById(R.id.switch_notify_comment);

        switch_notify_sound = (SwitchButton) findViewById(R.id.switch_notify_sound);
        switch_notify_vibrate = (SwitchButton) findViewById(R.id.switch_notify_vibrate);
    }

    @Override
    public void onClick(View v) {
        // The system, fans and comment cases share one action because addPushSettings sends all
        // three states together; which switch was tapped does not matter.
        switch (v.getId()) {
            case R.id.switch_notify_system:
                addPushSettings();
                break;
            case R.id.switch_notify_fans:
                addPushSettings();
                break;
            case R.id.switch_notify_comment:
                addPushSettings();
                break;
            case R.id.switch_notify_sound:
                // Sound and vibrate are stored only locally and are never sent to the server.
                SPUtils.put(getApplicationContext(), "sp_notify_sound", switch_notify_sound.isChecked());
                break;
            case R.id.switch_notify_vibrate:
                SPUtils.put(getApplicationContext(), "sp_notify_vibrate", switch_notify_vibrate.isChecked());
                break;
            case R.id.bar_left:
                finish();
                break;
        }
    }

    /**
     * 获取消息推送设置
     */
    private void getPushSettings() {

        // A null user id ends the method, and setInfo is then not called, so the switches are not
        // refreshed from preferences.
        String userid = LoginUtil.getUserIdOrLogin(this);
        if (userid == null) return;
        String data = Common.CreateJsonData(
                new String[]{"userId", userid}
        );
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.getPushSettings, data, new OnHttpLinstener() {

            @Override
            public void onSuccess(int code, String result) {
                // A parse failure or missing data still calls setInfo, so the previously stored
                // values are shown.
                MainNotifyJson json = Common.fromJson(result, MainNotifyJson.class);
                if (json != null && json.data != null) {
                    NotifyDataJson info = json.data;
                    // "1" 表示关闭
                    SPUtils.put(getApplicationContext(), "sp_notify_system", !"1".equals(info.systemOnOff));
                    SPUtils.put(getApplicationContext(), "sp_notify_fans", !"1".equals(info.fansOnOff));
                    SPUtils.put(getApplicationContext(), "sp_notify_comment", !"1".equals(info.commentOnOff));
                    setInfo();
                } else {
                    setInfo();
                }
            }

            @Override
            public void onFail(int code, String result) {
                setInfo();
            }
        }));
    }

    /**
     * Field names are expected to match the keys of the response parsed by Common.fromJson.
     */
    class MainNotifyJson {
        public NotifyDataJson data;
    }

    /**
     * Each flag is a string; getPushSettings treats only "1" as off.
     */
    class NotifyDataJson {
        public String commentOnOff;
        public String fansOnOff;
        public String systemOnOff;
    }

    private void addPushSettings() {

        // Encodes checked as "0" and unchecked as "1", the inverse of the decoding in
        // getPushSettings; a checked fans switch sends fansOnOff "0".
        String fansOnOff = switch_notify_fans.isChecked() ? "0" : "1";
        String systemOnOff = switch_notify_system.isChecked() ? "0" : "1";
        String commentOnOff = switch_notify_comment.isChecked() ? "0" : "1";
        // The switch states are read before the user check, so a missing user drops the update
        // while the switches keep their new positions.
        String userid = LoginUtil.getUserIdOrLogin(this);
        if (userid == null) return;
        String data = Common.CreateJsonData(
                new String[]{"userId", userid},
                new String[]{"fansOnOff", fansOnOff},
                new String[]{"systemOnOff", systemOnOff},
                new String[]{"commentOnOff", commentOnOff}
        );
        // Neither callback acts on the response, so the three server-backed preferences change
        // only when getPushSettings next stores the server's values.
        ThreadPoolUtils.execute(new JsonRunnable(HttpConstant.addPushSettings, data, new OnHttpLinstener() {

            @Override
            public void onSuccess(int code, String result) {

            }

            @Override
            public void onFail(int code, String result) {
            }
        }));
    }
}
