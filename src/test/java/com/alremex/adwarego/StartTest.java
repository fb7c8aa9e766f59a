/*
 * Launches the app under Robolectric with the stub server running, expects MainGroupActivity with
 * its "main" fragment visible, then taps the tabs in the order 2, 3, 4, 1. After each tap it
 * checks that, of the fragments in content_frame, only the one that belongs to that tab is
 * visible.
 */
package com.alremex.adwarego;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alremex.adwarego.main.MainNewFragment;
import com.alremex.adwarego.mine.MineFragment;
import com.alremex.adwarego.useful.UsefulFragment;
import com.alremex.adwarego.useract.ActivityFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start as the host runs it: the launcher's countdown leads to the home screen, whose four
 * tabs each show their own fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void launcherReachesHomeAndEachTabShowsItsFragment() throws Exception {
        Activity home = AppLauncher.launchToHome();
        assertEquals(MainGroupActivity.class, home.getClass());
        FragmentManager fm = ((FragmentActivity) home).getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("main").isVisible());

        // Tabs and fragments are paired by index. Tab 1 comes last, so the loop also checks the
        // return from another tab to the first.
        int[] tabs = {R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4, R.id.rb_tab1};
        Class<?>[] shown = {UsefulFragment.class, ActivityFragment.class, MineFragment.class, MainNewFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            AppLauncher.run(500);
            for (Fragment fragment : fm.getFragments()) {
                if (fragment.getId() == R.id.content_frame) {
                    // Each content_frame fragment must be visible exactly when it is the expected
                    // class, so the others must be hidden. The class name labels a failing assert.
                    assertEquals(fragment.getClass().getSimpleName(), shown[i] == fragment.getClass(), fragment.isVisible());
                }
            }
        }
    }
}
