package com.alremex.adwarego.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.entity.VideoComment;
import com.alremex.adwarego.video.media.IjkVideoView;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen as a user reaches and works it: from the launcher's home grid (a tap on a
 * cover) into PlayActivity, then its comment rows, dialogs and comment bar.
 */
class PlayScreen {

    /** Launcher → home → the cover with this title in the recommended grid → PlayActivity, detail loaded. */
    static PlayActivity open(String title) throws Exception {
        return open(AppLauncher.launchToHome(), title);
    }

    /** On Wi-Fi, logged in as the user: the video with this title from the home grid. */
    static PlayActivity openAs(StubServer server, String userId, String title) throws Exception {
        Jobs.onWifi();
        Jobs.logIn(server, userId);
        return open(title);
    }

    /** From the home screen already shown: the cover with this title → PlayActivity, detail loaded. */
    static PlayActivity open(Activity home, String title) throws Exception {
        ViewGroup grid = home.findViewById(R.id.layout_nine_grid);
        StubServerRule.idleUntil(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(field(grid.getChildAt(i), "title"))) {
                grid.getChildAt(i).performClick();
            }
        }
        return loaded((PlayActivity) AppLauncher.next(home, 5000));
    }

    /** Waits until the screen shows the uploader (the video detail) and the comment count. */
    static <A extends Activity> A loaded(A play) throws InterruptedException {
        TextView name = play.findViewById(R.id.txt_nickname);
        TextView count = play.findViewById(R.id.txt_comment_num);
        StubServerRule.idleUntil(() -> name.getText().length() > 0 && count.getText().length() > 0);
        AppLauncher.run(300);
        return play;
    }

    /** The comment row with this content, scrolled into view; null if none. */
    static View row(Activity play, String content) throws InterruptedException {
        ListView list = play.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof VideoComment && ((VideoComment) item).commentContent.equals(content)) {
                list.setSelection(i);
                AppLauncher.run(300);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /** The text of a comment row's view. */
    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the view with this id under root and lets the screen answer. */
    static void tap(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        AppLauncher.run(800);
    }

    /** Types into the comment bar and presses the keyboard's Send key. */
    static void send(Activity play, String text) throws InterruptedException {
        EditText edit = play.findViewById(R.id.edit_send_comment);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppLauncher.run(1500);
    }

    /** Taps the view with this id in the dialog on top. */
    static void tapInDialog(int id) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppLauncher.run(1500);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The screen turns as the phone does after btn_go_screen asks for landscape. */
    static void landscape(Activity play) throws InterruptedException {
        play.findViewById(R.id.btn_go_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        play.onConfigurationChanged(play.getResources().getConfiguration());
        AppLauncher.run(300);
    }

    /** The URL the screen asked the player to open; null if none. */
    static String playing(Activity play) throws Exception {
        Object uri = field(play.findViewById(R.id.videoview), "mUri");
        return uri == null ? null : uri.toString();
    }

    static boolean isPlaying(Activity play) {
        return ((IjkVideoView) play.findViewById(R.id.videoview)).isPlaying();
    }

    /** The screen the app started last (from any context), which the test then opens. */
    static Intent started() {
        Intent intent = shadowOf(Jobs.app()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    /** Whether the server's table holds a row of this user with this key and value. */
    static boolean marked(StubServer server, String table, String userId, String key, String value) {
        for (JsonObject row : server.backend.table(table)) {
            if (row.get("userId").getAsString().equals(userId) && row.has(key) && row.get(key).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The server row holds these key, value pairs. */
    static void assertHolds(JsonObject row, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            assertEquals(keyValues[i], keyValues[i + 1], row.get(keyValues[i]).getAsString());
        }
    }

    /** Waits until the server has counted the view of the video (a request the screen does not wait for). */
    static void clicksCounted(StubServer server, String videoId, int clicks) throws InterruptedException {
        StubServerRule.idleUntil(() -> server.backend.video(videoId).get("clickCount").getAsInt() == clicks);
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
