/*
 * Records one clip from a CameraRecordGLSurfaceView into a fixed file, bounded by the minimum and
 * maximum durations passed to start(). The button toggles between startRecord and stopRecord,
 * following the recorder's own isRecording state. startTime is set only once the recorder reports
 * a successful start, and it is the clock that tick uses to show elapsed time and to call
 * stopRecord at maxMs. stopRecord ends the recording and then, on the UI thread, either deletes a
 * too-short file and resets the screen, or returns the path with RESULT_OK. onPause abandons any
 * recording in progress and releases the camera.
 */
package jeremy.plshortlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.wysaid.view.CameraRecordGLSurfaceView;

import java.io.File;

import jeremy.plshortlib.utils.ToastUtils;

/**
 * 录制短视频：点按钮开始录制，再点停止。录满最长时长时自动停止；
 * 不足最短时长的录制作废，可重录。录制成功后返回视频文件路径（result）。
 */
public class VideoRecordActivity extends Activity {

    /**
     * Each key is used both by start() or onCreate and by result(). Changing one side breaks the
     * handoff.
     */
    private static final String EXTRA_MIN = "minMs";
    private static final String EXTRA_MAX = "maxMs";
    private static final String EXTRA_PATH = "path";

    private CameraRecordGLSurfaceView cameraView;
    private TextView txtTime;
    private Button btnRecord;

    /**
     * Durations in milliseconds. Both default to 0 when the extra is missing, and with maxMs 0 the
     * first tick is posted with delay min(1000, 0) = 0 and stops the recording at once.
     */
    private long minMs;
    private long maxMs;
    /**
     * The same path is used on every attempt, so each new recording replaces the previous file.
     */
    private String recordPath;
    /** elapsedRealtime when recording started; 0 while not recording. */
    private long startTime = 0;

    /**
     * Bound to the main looper, so tick runs on the UI thread, as do the recorder callbacks posted
     * through runOnUiThread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Updates the time once a second and stops the recording when the maximum is reached.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Shortens the last delay so the stop lands on the maximum. For example, maxMs 15000
            // and elapsed 14500 give a next delay of min(1000, 500) = 500.
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            showTime(elapsed);
            if (elapsed >= maxMs) {
                stopRecord();
            } else {
                handler.postDelayed(this, Math.min(1000, maxMs - elapsed));
            }
        }
    };

    public static void start(Activity activity, long minMs, long maxMs, int requestCode) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra(EXTRA_MIN, minMs);
        intent.putExtra(EXTRA_MAX, maxMs);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 录制结果的视频路径。
     */
    public static String result(Intent data) {
        return data.getStringExtra(EXTRA_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 录制时保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.plshort_activity_video_record);
        minMs = getIntent().getLongExtra(EXTRA_MIN, 0);
        maxMs = getIntent().getLongExtra(EXTRA_MAX, 0);
        // Fixed file in the ShortVideo folder under external storage.
        recordPath = Environment.getExternalStorageDirectory() + "/ShortVideo/record.mp4";

        cameraView = (CameraRecordGLSurfaceView) findViewById(R.id.plshort_record_preview);
        cameraView.presetCameraForward(false);
        cameraView.presetRecordingSize(480, 854);
        cameraView.setFitFullView(true);

        txtTime = (TextView) findViewById(R.id.plshort_record_time);
        btnRecord = (Button) findViewById(R.id.plshort_record_btn);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraView.isRecording()) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        resetUi();
    }

    private void startRecord() {
        // Creates the ShortVideo folder if it is missing. The result of mkdirs is not checked.
        new File(recordPath).getParentFile().mkdirs();
        // Stays disabled until the recorder reports back, so a second tap cannot start a second
        // recording.
        btnRecord.setEnabled(false);
        cameraView.startRecording(recordPath, new CameraRecordGLSurfaceView.StartRecordingCallback() {
            @Override
            public void startRecordingOver(final boolean success) {
                // The start callback may arrive off the UI thread, so the view changes are posted
                // to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnRecord.setEnabled(true);
                        if (!success) {
                            ToastUtils.s(VideoRecordActivity.this, "录制失败");
                            return;
                        }
                        // Time counts from the confirmed start. On failure, startTime stays 0 and
                        // no tick is posted.
                        startTime = SystemClock.elapsedRealtime();
                        btnRecord.setText("停止");
                        showTime(0);
                        handler.postDelayed(tick, Math.min(1000, maxMs));
                    }
                });
            }
        });
    }

    /**
     * Ends the recording; a recording shorter than the minimum is deleted, otherwise its path is
     * returned.
     */
    private void stopRecord() {
        // Removed first so a pending tick cannot call stopRecord a second time while the recording
        // ends.
        handler.removeCallbacks(tick);
        // Measured before startTime is cleared. For example, with minMs 3000, stopping at 2400
        // gives a duration below the minimum, so the file is deleted and the toast reads 3
        // seconds.
        final long duration = SystemClock.elapsedRealtime() - startTime;
        startTime = 0;
        // Stays disabled until either resetUi re-enables it or the screen finishes.
        btnRecord.setEnabled(false);
        cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
            @Override
            public void endRecordingOK() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (duration < minMs) {
                            new File(recordPath).delete();
                            // minMs / 1000 is integer division, so a minimum of 2500 ms is shown
                            // as 2.
                            ToastUtils.s(VideoRecordActivity.this, "视频时长不能少于" + (minMs / 1000) + "秒");
                            resetUi();
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra(EXTRA_PATH, recordPath);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }

    private void resetUi() {
        btnRecord.setEnabled(true);
        btnRecord.setText("录制");
        showTime(0);
    }

    /**
     * 显示 已录时长/最长时长（分:秒）。
     */
    private void showTime(long elapsed) {
        // For example, elapsed 65000 with maxMs 90000 shows "01:05 / 01:30".
        txtTime.setText(format(elapsed) + " / " + format(maxMs));
    }

    private static String format(long ms) {
        // Drops the partial second. Minutes are not wrapped into hours, so 3600000 ms shows as
        // "60:00".
        long s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the GL camera view so its preview resumes.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the screen while recording abandons that recording.
        if (cameraView.isRecording()) {
            // Same cleanup as stopRecord, but without a duration check. The file is deleted once
            // ending completes, and no result is set.
            handler.removeCallbacks(tick);
            startTime = 0;
            cameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    new File(recordPath).delete();
                }
            });
            // On return the screen shows the idle button and a zero time.
            resetUi();
        }
        // The camera is released on every pause, whether or not a recording was running.
        cameraView.release(null);
        cameraView.onPause();
        super.onPause();
    }
}
