package com.alremex.adwarego.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What a user does and sees on the 我的 screens: the tab itself, taps that open a screen, the
 * rows of a list, a scroll to the end of a list, the withdrawal password typed on its pad.
 */
public class MineScreens {

    /**
     * The home screen, from the launcher, on its 我的 tab, logged in as 小明 (user 1), on Wi-Fi,
     * with the phone permission that home asks for granted (else its request may come between).
     */
    static Activity mineTab(StubServer server) throws Exception {
        Jobs.logIn(server, "1");
        Jobs.onWifi();
        org.robolectric.Shadows.shadowOf(Jobs.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        return mineTab(AppLauncher.launchToHome());
    }

    /** Taps 我的 on the home screen. */
    static Activity mineTab(Activity home) throws Exception {
        home.findViewById(R.id.rb_tab4).performClick();
        AppLauncher.run(1500);
        return home;
    }

    /** Each row of the list as its adapter draws it (section headers too), without the footer. */
    static List<View> rowViews(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The text a row shows: its visible text views, joined by spaces. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(list)) {
            rows.add(text(row).trim());
        }
        return rows;
    }

    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Every laid-out view with this id under root, in screen order. */
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /**
     * The user scrolls to the end of the list and lets go: the list's own scroll listener sees it
     * come to rest there (the load-more lists ask for the next page then).
     */
    public static void scrollToEnd(ListView list) throws Exception {
        // The footer cannot be selected: the last row is, and the footer comes into view below it.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        AppLauncher.run(300);
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user scrolls the grid to its top, then to its last row (the load-more grids ask then). */
    public static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(0);
        AppLauncher.run(300);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppLauncher.run(300);
    }

    /**
     * A load-more with no network, which fails with 网络不可用, then another on Wi-Fi, until
     * loaded holds (the failed page comes).
     */
    public static void failThenGetMore(View list, BooleanSupplier loaded) throws Exception {
        ShadowToast.reset();
        Jobs.offline();
        scrollToEnd(list);
        StubServerRule.idleUntil(() -> "网络不可用".equals(Jobs.toast()));
        Jobs.onWifi();
        scrollToEnd(list);
        StubServerRule.idleUntil(loaded);
    }

    private static void scrollToEnd(View list) throws Exception {
        if (list instanceof ListView) {
            scrollToEnd((ListView) list);
        } else {
            scrollToEnd((RecyclerView) list);
        }
    }

    /** Types the digits on the pad of the open withdrawal password sheet. */
    static void typePassword(String digits) {
        View pad = ShadowDialog.getLatestDialog().findViewById(R.id.layout_password_keys);
        for (char digit : digits.toCharArray()) {
            for (View key : views(pad, View.NO_ID)) {
                if (key instanceof TextView && ((TextView) key).getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                }
            }
        }
    }

    /** Clicks the view of the latest dialog shown. */
    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
