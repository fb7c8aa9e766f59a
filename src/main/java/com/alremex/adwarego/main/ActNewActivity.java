/*
 * Hosts the main fragment in R.id.content_frame under the tag "activitymain" and places it there
 * through the base class's switchContent. On a fresh start the fragment comes from
 * MainFragment.createFragment. After re-creation the fragment manager is searched for the tagged
 * fragment first, and createFragment is used only when none is found.
 */
package com.alremex.adwarego.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;

public class ActNewActivity extends BaseFragmentActivity {
    Fragment mainFrag;
    /**
     * Starts this activity from any context; no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActNewActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_act);
        if (savedInstanceState == null) {
            mainFrag = MainFragment.createFragment();
        } else {
            mainFrag = getSupportFragmentManager().findFragmentByTag("activitymain");
            if (mainFrag == null) {
                mainFrag = MainFragment.createFragment();
            }
        }
        switchContent(mainFrag, R.id.content_frame,"activitymain");
    }
}
