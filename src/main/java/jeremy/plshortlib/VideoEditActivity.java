/*
 * Previews one video, looping, and hands the same path back unchanged as its result. A caller
 * opens it with start(), which puts the path into the intent. onCreate reads that path into
 * inputPath, plays it, and wires two buttons: cancel finishes with no result, and done replies
 * RESULT_OK with the path under EXTRA_PATH. The caller reads that reply with result(). onPause and
 * onResume pause and restart playback as the screen leaves and returns.
 */
package jeremy.plshortlib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

/**
 * 视频编辑页：预览视频，点“下一步”返回视频路径（result），点“取消”或返回键放弃。
 * <p>
 * There is no video engine here (the PLDroid ShortVideo editor with its filters and MVs is not
 * available), so the video is not changed: the result is the input path itself.
 */
public class VideoEditActivity extends Activity {

    /**
     * Each key is written on one side and read on the other: start() with onCreate, and the done
     * button with result(). Renaming only one side loses the value.
     */
    private static final String EXTRA_INPUT = "inputPath";
    private static final String EXTRA_PATH = "path";

    private VideoView videoView;
    private String inputPath;

    /**
     * The caller gets the reply in its own onActivityResult, matched by the same requestCode.
     */
    public static void start(Activity activity, int requestCode, String inputPath) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra(EXTRA_INPUT, inputPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 编辑结果的视频路径。
     */
    public static String result(Intent data) {
        // Meant for the data of a RESULT_OK reply. getStringExtra gives null when the extra is
        // absent.
        return data.getStringExtra(EXTRA_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plshort_activity_video_edit);
        inputPath = getIntent().getStringExtra(EXTRA_INPUT);

        videoView = (VideoView) findViewById(R.id.plshort_edit_preview);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set here, because the MediaPlayer is handed over once the
                // file is prepared. Starting here begins playback as soon as the video is ready.
                mp.setLooping(true);
                videoView.start();
            }
        });
        // The prepared listener is registered above before the path is set, so it is in place when
        // preparation begins.
        videoView.setVideoPath(inputPath);

        findViewById(R.id.plshort_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult is not called, so the caller sees the default RESULT_CANCELED, the
                // same as for the back key.
                finish();
            }
        });
        findViewById(R.id.plshort_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_PATH, inputPath);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Pausing before super.onPause stops playback while the screen is still attached.
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume, before the video is prepared. The prepared listener
        // starts playback again once the file is ready.
        videoView.start();
    }
}
