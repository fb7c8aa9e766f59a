package com.alremex.adwarego;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alremex.adwarego.tools.SPUtils;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user's phone has before a job: a logged-in account, Wi-Fi or no network, free storage; and what the
 * user sees after it: the last toast, centred or not.
 */
public class Jobs {

    /**
     * The state a login leaves: the account's user record from the server, saved as LoginActivity
     * saves it.
     */
    public static void logIn(StubServer server, String userId) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        JsonObject user = server.backend.call("getUserInfo", p).getAsJsonObject("user");
        SPUtils.put(app(), "sp_UserInfo", user.toString());
    }

    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** No network: the app's requests fail with 网络不可用 until onWifi(). */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Mounted external storage with a gigabyte free, as the upload and update screens check.
     */
    public static void freeStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long blocks = 1L << 18;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) blocks, (int) blocks, (int) blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) blocks, (int) blocks, (int) blocks);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
