/*
 * Settings screen with two switches saved through SPUtils, a cache-size readout with a clear
 * action, and links to notification settings and feedback. Switch states are restored in onCreate
 * before their listener is attached, and each later toggle writes straight back under the same
 * key.
 */
package com.alremex.adwarego.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.common.FedBackActivity;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.DataCleanManager;
import com.alremex.adwarego.tools.SPUtils;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 设置
 */

public class MineSetActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton
        .OnCheckedChangeListener {


    private SwitchButton switch_wifi;
    private SwitchButton switch_danmaku;
    private TextView txt_cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_set);
        initView();
        // Defaults when nothing is stored: the Wi-Fi switch is off and the danmaku switch is on.
        // The stored value is cast to boolean, so the key must only ever hold a Boolean.
        boolean isWifi = (boolean) SPUtils.get(this, "sp_wifi", false);
        switch_wifi.setChecked(isWifi);

        boolean isDanmaku = (boolean) SPUtils.get(this, "sp_danmaku", true);
        switch_danmaku.setChecked(isDanmaku);

        // Listeners are attached after setChecked, so restoring the saved state does not fire
        // onCheckedChanged and write the same value back.
        switch_wifi.setOnCheckedChangeListener(this);
        switch_danmaku.setOnCheckedChangeListener(this);
        setCache();
    }

    /**
     * Shows the size string from DataCleanManager; if computing it throws, the label keeps its
     * previous text.
     */
    public void setCache() {
        try {
            String cacheStr = DataCleanManager.getTotalCacheSize(this);
            txt_cache.setText(cacheStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        ImageButton bar_left = (ImageButton) findViewById(R.id.bar_left);
        bar_left.setImageResource(R.drawable.ic_back_bg);
        bar_left.setOnClickListener(this);
        ImageButton bar_right = (ImageButton) findViewById(R.id.bar_right);
        bar_right.setVisibility(View.GONE);
        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText("设置");

        switch_wifi = (SwitchButton) findViewById(R.id.switch_wifi);
        switch_danmaku = (SwitchButton) findViewById(R.id.switch_danmaku);
        txt_cache = (TextView) findViewById(R.id.txt_cache);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_set_message:
                MineSetNotifyActivity.start(this);
                break;
            case R.id.layout_clean:
                // Clearing runs on the pool thread to keep file work off the UI thread; the size
                // is then read again on the UI thread, because the result updates txt_cache.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {

                        DataCleanManager.clearAllCache(MineSetActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                setCache();
                            }
                        });

                    }
                });

                break;
            case R.id.layout_feedback:
                FedBackActivity.start(this);

                break;
            case R.id.bar_left:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Keys here match those read in onCreate; each toggle is saved immediately, with no
        // separate save step.
        switch (buttonView.getId()) {
            case R.id.switch_wifi:
                SPUtils.put(this, "sp_wifi", isChecked);
                break;
            case R.id.switch_danmaku:
                SPUtils.put(this, "sp_danmaku", isChecked);
                break;
        }
    }
}
