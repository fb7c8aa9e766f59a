package com.alremex.adwarego.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.TestVideos;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user reads on a screen and taps in it: the texts shown, a row found by its text.
 */
class Screens {

    /** The texts of the shown TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static void assertShows(Activity activity, String... wanted) throws InterruptedException {
        for (String text : wanted) {
            await(activity, text);
        }
    }

    /** The shown TextView with exactly this text. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Runs the screen until it shows the text. */
    static TextView await(Activity activity, String text) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        try {
            StubServerRule.idleUntil(() -> find(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + texts(root));
        }
        return find(root, text);
    }

    /** Taps the list row (or the clickable view) that shows the text, as a finger on it would. */
    static void tap(Activity activity, String text) throws InterruptedException {
        View view = await(activity, text);
        while (true) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            view = parent;
        }
    }

    /** Taps the row and opens the screen it starts. */
    static Activity open(Activity activity, String text) throws Exception {
        tap(activity, text);
        return AppLauncher.next(activity, 5000);
    }

    /** The dialog on top now, its texts. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Runs until a dialog shows the text. */
    static void awaitDialog(String text) throws InterruptedException {
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
    }

    /** The screen the activity started, as an Intent, without opening it. */
    static Intent started(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (int t = 0; intent == null && t < 50; t++) {
            AppLauncher.run(100);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** Taps the row and checks that it opens that screen for that activity. */
    static void assertRowOpens(Activity activity, String row, Class<?> screen, String activityId) throws InterruptedException {
        tap(activity, row);
        Intent intent = started(activity);
        assertOpens(screen, intent);
        assertEquals(activityId, intent.getStringExtra("activityId"));
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    // ---- what the user has before a job ----

    /** The permissions the join, camera and upload screens ask for, granted. */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** An mp4 the camera left on external storage, with a frame the decoder gives for it. */
    static String testVideo() throws Exception {
        return TestVideos.add("clip.mp4", "clip", 10000).getPath();
    }

    /** A user's entry in an activity, made through the API as the app's upload does. */
    static void enter(StubServer server, String userId, String activityId, String title) {
        JsonObject token = call(server, "getToken", "type", "0", "file", "seed" + title.hashCode());
        call(server, "uploadVideo", "videoId", token.get("videoId").getAsString(), "title", title, "activityId", activityId,
                "video", "http://video.cdn.example/x.mp4", "image", "http://video.cdn.example/x.png", "userId", userId);
    }

    private static JsonObject call(StubServer server, String name, String... pairs) {
        JsonObject p = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) p.addProperty(pairs[i], pairs[i + 1]);
        JsonObject reply = server.backend.call(name, p);
        assertEquals(reply.toString(), "1", reply.get("result").getAsString());
        return reply;
    }
}
