/*
 * Drives the upload flow under Robolectric against a stub server. Each test starts logged in as
 * user 1, on Wi-Fi, with free storage and granted permissions. The helpers walk from the home
 * camera button to the 上传 choice screen, then through the recorder or the local-video picker and
 * the editor, to the upload screen. Each hop fetches the newly started activity with
 * AppLauncher.next. Robolectric does not route a finished activity's result to its starter, so
 * deliver hands each child's result back by hand. common18 then reads the server's videos table
 * and stored files, and common20 drives the MP4 picker from a bare host activity.
 */
package com.alremex.adwarego.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alremex.adwarego.AppLauncher;
import com.alremex.adwarego.Jobs;
import com.alremex.adwarego.MainGroupActivity;
import com.alremex.adwarego.R;
import com.alremex.adwarego.StubServerRule;
import com.alremex.adwarego.TestVideos;
import com.alremex.adwarego.entity.NativeVideo;
import com.alremex.adwarego.widget.SelectListDialog;
import com.alremex.adwarego.widget.wheelview.WheelView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import jeremy.plshortlib.VideoEditActivity;
import jeremy.plshortlib.VideoRecordActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * common-17, 18 and 20: a video shot with the camera or picked from the phone reaches the upload
 * screen, is published to the server, and the local MP4 picker lists and returns the phone's
 * MP4 files.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPickJobsTest {

    /**
     * Stub backend whose tables and stored files the assertions read through stub.server.backend
     * after the app has talked to it.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void phone() {
        // Runs before every test, so user 1 is the uploader that common18 later finds as the row's
        // userId.
        Jobs.logIn(stub.server, "1");
        Jobs.onWifi();
        Jobs.freeStorage();
        grantPermissions();
    }

    /** The user has granted what the home, camera and upload screens ask for. */
    static void grantPermissions() {
        // Grants through the application's shadow, so every activity started afterwards sees
        // camera, audio, storage, phone state and both location levels as held.
        shadowOf(Jobs.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The home screen's camera button opens the 上传 screen. */
    static Activity uploadChoice() throws Exception {
        Activity home = AppLauncher.launchToHome();
        Jobs.click(home.getWindow().getDecorView(), R.id.btn_camera);
        // Fetches the activity the home screen started next; the class check makes a wrong target
        // fail here rather than at a later step.
        Activity select = AppLauncher.next(home, 2000);
        assertEquals(SelectCameraActivity.class, select.getClass());
        return select;
    }

    /** The finished child screen's result goes back to the parent. */
    static void deliver(Activity parent, Activity child) {
        // A child that has not called finish has no final result yet, so this stops a default
        // result code from being delivered.
        assertTrue(child.isFinishing());
        ShadowActivity shadow = shadowOf(child);
        // The child's own start intent is passed as the request so the parent's shadow can match
        // it to the request code it started the child with; the parent's onActivityResult then
        // runs with the child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The child's result goes back to the parent; the screen the parent then opens. */
    static Activity back(Activity parent, Activity child) throws Exception {
        deliver(parent, child);
        // Whatever the parent starts in onActivityResult is returned, e.g. the editor after the
        // recorder, or the upload screen after the editor.
        return AppLauncher.next(parent, 2000);
    }

    /** 上传 → 本地视频: taps the index-th video the picker lists (newest first). */
    static void pick(Activity select, int index) throws Exception {
        // btn_native opens the local-video picker from the file-select library, whose view ids
        // come from that library's own R class.
        Jobs.click(select.getWindow().getDecorView(), R.id.btn_native);
        Activity picker = AppLauncher.next(select, 2000);
        RecyclerView grid = picker.findViewById(jeremy.fileselectlib.R.id.recyclerView);
        // The grid fills asynchronously, so this waits until at least index + 1 rows exist; for
        // index 0 that means one row.
        StubServerRule.idleUntil(() -> grid.getChildCount() > index);
        // deliver asserts the picker is finishing, so this row tap is expected to end the picker
        // with its result.
        grid.getChildAt(index).performClick();
        deliver(select, picker);
    }

    /** Picks the newest video, then 下一步 in the editor. */
    static Activity pickToUpload(Activity select) throws Exception {
        pick(select, 0);
        // Handing the pick back makes the 上传 screen open the editor.
        Activity editor = AppLauncher.next(select, 2000);
        assertEquals(VideoEditActivity.class, editor.getClass());
        // plshort_edit_done ends the editor; back then hands its result to the 上传 screen and
        // returns the upload screen that screen opens.
        editor.findViewById(jeremy.plshortlib.R.id.plshort_edit_done).performClick();
        return back(select, editor);
    }

    @Test
    public void common17_recordOrPickAVideoForTheUploadScreen() throws Exception {
        // A 60000 ms library video, used only in the second half, after the recording path.
        File picked = TestVideos.add("trip.mp4", "川西之旅", 60000);
        Activity select = uploadChoice();

        // The same btn_camera id, now on the 上传 screen, opens the recorder.
        Jobs.click(select.getWindow().getDecorView(), R.id.btn_camera);
        Activity recorder = AppLauncher.next(select, 2000);
        assertEquals(VideoRecordActivity.class, recorder.getClass());
        View record = recorder.findViewById(jeremy.plshortlib.R.id.plshort_record_btn);
        record.performClick();
        // 6500 ms of clock after the first tap makes the timer read 00:06, the whole seconds of
        // 6.5 s, against the 120:00 limit.
        AppLauncher.run(6500);
        assertEquals("00:06 / 120:00", ((TextView) recorder.findViewById(jeremy.plshortlib.R.id.plshort_record_time)).getText().toString());
        // The second tap stops recording, and a short run lets the recorder finish before its
        // result is read.
        record.performClick();
        AppLauncher.run(200);
        // result() pulls the recorded file's path out of the result intent; a non-empty file shows
        // that something was written.
        String recorded = VideoRecordActivity.result(shadowOf(recorder).getResultIntent());
        assertTrue(new File(recorded).length() > 0);
        // Recorder → editor → upload: each back delivers the finished child to the 上传 screen,
        // which starts the next one.
        Activity editor = back(select, recorder);
        editor.findViewById(jeremy.plshortlib.R.id.plshort_edit_done).performClick();
        Activity upload = back(select, editor);
        assertEquals(VideoUsefulUploadActivity.class, upload.getClass());
        assertEquals(recorded, upload.getIntent().getStringExtra("path"));

        // The same 上传 screen is reused, showing that picking still works after a recording.
        upload = pickToUpload(select);
        assertEquals(VideoUsefulUploadActivity.class, upload.getClass());
        assertEquals(picked.getPath(), upload.getIntent().getStringExtra("path"));
        assertEquals("上传", ((TextView) upload.findViewById(R.id.bar_title)).getText().toString());
    }

    @Test
    public void common18_publishAPickedVideoToACategory() throws Exception {
        File picked = TestVideos.add("cake.mp4", "蛋糕", 45000);
        Activity upload = pickToUpload(uploadChoice());
        ImageView cover = upload.findViewById(R.id.img_thumbnail);
        // Waits until the thumbnail drawable is set before touching the form.
        StubServerRule.idleUntil(() -> cover.getDrawable() != null);

        Jobs.click(upload.getWindow().getDecorView(), R.id.btn_select_activity);
        // The category list arrives asynchronously, so this waits until a SelectListDialog is the
        // latest dialog shown.
        StubServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectListDialog);
        Dialog categories = ShadowDialog.getLatestDialog();
        ((WheelView) categories.findViewById(R.id.wv)).setCurrentItem(1);
        // Wheel item 1 is confirmed; its label is 美食 and its server id, checked below as cId, is
        // 2.
        categories.findViewById(R.id.btn_sure).performClick();
        assertEquals("美食", ((TextView) upload.findViewById(R.id.txt_select_activity)).getText().toString());
        ((EditText) upload.findViewById(R.id.edit_title)).setText("生日蛋糕做法");
        // The counter shows typed characters over the 20 limit: the title has 6 characters, so
        // 6/20.
        assertEquals("6/20", ((TextView) upload.findViewById(R.id.txt_length)).getText().toString());
        upload.findViewById(R.id.check_rule).performClick();
        // Upload is tapped twice on purpose; the count of matching rows below must still be 1.
        Jobs.click(upload.getWindow().getDecorView(), R.id.btn_upload_file);
        Jobs.click(upload.getWindow().getDecorView(), R.id.btn_upload_file);

        // Waits for the success screen with this file's largest budget, since both the video and
        // the cover go to the stub server first.
        Activity success = AppLauncher.next(upload, 20000);
        assertEquals(VideoUsefulUploadSuccessActivity.class, success.getClass());
        assertEquals("上传成功", Jobs.toast());
        JsonObject video = null;
        int uploads = 0;
        // Scans every row of the videos table for the new title and counts matches, so a second
        // upload from the double tap would show as 2.
        for (JsonObject row : stub.server.backend.table("videos")) {
            if ("生日蛋糕做法".equals(row.get("videoTitle").getAsString())) {
                video = row;
                uploads++;
            }
        }
        assertEquals("a second tap starts no second upload", 1, uploads);
        assertEquals("1", video.get("userId").getAsString());
        assertEquals("2", video.get("cId").getAsString());
        String videoUrl = video.get("videoUrl").getAsString();
        // The stored file's key is the text after the last '/' of videoUrl; the stored bytes must
        // equal the picked file's bytes exactly.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), stub.server.backend.file(videoUrl.substring(videoUrl.lastIndexOf('/') + 1)));
        String coverUrl = video.get("videoCoverUrl").getAsString();
        // Only the cover's presence is checked, not its bytes.
        assertNotNull(stub.server.backend.file(coverUrl.substring(coverUrl.lastIndexOf('/') + 1)));

        String videoId = video.get("videoId").getAsString();
        Jobs.click(success.getWindow().getDecorView(), R.id.layout_copy);
        // Copying puts a link ending in share.html?id=<videoId> on the clipboard.
        assertTrue(ContentJobsTest.clipboard().getText().toString().endsWith("share.html?id=" + videoId));
        Jobs.click(success.getWindow().getDecorView(), R.id.bar_left);
        // 返回 finishes the success screen; its result makes the upload screen open
        // MainGroupActivity, compared by class name.
        assertEquals(MainGroupActivity.class.getName(), back(upload, success).getClass().getName());
    }

    @Test
    public void common20_pickALocalMp4() throws Exception {
        // Four files: two MP4s with lower and upper case extensions, one AVI, and a 3000 ms MP4.
        // Only beach and cat are expected, so the extension match ignores case and the list also
        // leaves out short.mp4.
        File beach = TestVideos.add("beach.mp4", "海边日落", 30000);
        TestVideos.add("cat.MP4", "猫咪", 8000);
        TestVideos.add("clip.avi", "剪辑", 20000);
        TestVideos.add("short.mp4", "短片", 3000);
        // A bare Activity hosts the picker, so neither home nor login is involved; startForResult
        // uses request code 7.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectNativeVideoActivity.startForResult(host, 7);
        Activity picker = AppLauncher.next(host, 1000);

        GridView grid = picker.findViewById(R.id.gv_videos);
        assertEquals(2, grid.getAdapter().getCount());
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            // getView with a null convertView inflates each row fresh, so titles are read without
            // laying out the grid.
            View item = grid.getAdapter().getView(i, null, grid);
            names[i] = ((TextView) item.findViewById(R.id.item_title)).getText().toString();
        }
        assertArrayEquals(new String[]{"beach.mp4", "cat.MP4"}, names);
        // Position 0 is beach.mp4, as the names check above shows.
        grid.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent decodes to a NativeVideo carrying display name, title, path and the
        // 30000 ms duration added above.
        NativeVideo info = SelectNativeVideoActivity.getMediaItemSelected(shadowOf(picker).getResultIntent());
        assertEquals("beach.mp4", info.displayName);
        assertEquals("海边日落", info.title);
        assertEquals(beach.getPath(), info.path);
        assertEquals(30000, info.duration);
    }
}
