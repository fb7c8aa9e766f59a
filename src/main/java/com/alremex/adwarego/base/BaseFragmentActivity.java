/*
 * Base activity that styles the system bars, reports page views to Umeng analytics and swaps
 * fragments in a container. onCreate colors the status bar, makes the navigation bar translucent
 * and grabs the support FragmentManager that switchContent relies on, so subclasses must call
 * super.onCreate first. onResume and onPause pair page start and end events under a fixed page
 * name, and onDestroy pauses Glide loads when the activity is torn down without finishing.
 */
package com.alremex.adwarego.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alremex.adwarego.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {
    protected Fragment mContent;
    private FragmentManager mFragmentMan;
    private final String mPageName = "BaseFragmentActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeTitleColor();
        //透明导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        mFragmentMan = getSupportFragmentManager();
        MobclickAgent.setDebugMode(false);
        // Automatic activity duration tracking is off so that only the manual onPageStart and
        // onPageEnd calls record this page.
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * On Lollipop and later, drawing system bar backgrounds must be enabled for the status bar
     * color to take effect; any exception is printed and the default bar kept.
     */
    private void changeTitleColor(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(this.getResources().getColor(R.color.my_blue));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Hides the navigation bar and goes full screen; API levels at or below Honeycomb are left
     * unchanged, and with the sticky immersive flag on KitKat and later a swipe shows the bars
     * only briefly.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Shows the given fragment and hides the current one.
     *
     * @param fragment   the fragment needs to be showed
     * @param id         container id
     * @param fragTagStr fragment tag
     */
    protected void switchContent(Fragment fragment, int id, String fragTagStr) {
        if (fragment == null) {
            System.err.println("Fragment is null");
        } else {
            FragmentTransaction fragmentTransaction = mFragmentMan.beginTransaction();
            if (!fragment.isAdded()) {
                if (mContent != null) {
                    fragmentTransaction.hide(mContent);
                }
                fragmentTransaction.add(id, fragment, fragTagStr).commit();
            } else {
                if (mContent != null) {
                    fragmentTransaction.hide(mContent);
                }
                fragmentTransaction.show(fragment).commit();
            }
            // mContent becomes the new fragment once its commit is queued, so the next call hides
            // it; a null fragment leaves mContent untouched.
            mContent = fragment;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        // Pausing happens only when the activity is destroyed without finishing and on the main
        // thread; on API 17 and later isDestroyed is checked first because Glide.with rejects a
        // destroyed activity.
        if (!isFinishing() && Util.isOnMainThread()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!isDestroyed()) {
                    Glide.with(this).pauseRequests();
                }
            } else {
                Glide.with(this).pauseRequests();
            }
        }
        super.onDestroy();
    }
}
