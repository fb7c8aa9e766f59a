/*
 * Records a video through the shared CameraUtil helper and hands the recorded file's path back to
 * the caller as an activity result. The record button toggles recording. Each successful start
 * launches a MyTimeThread on the thread pool, which ticks once per second and posts messages to a
 * main-looper handler. Those messages either refresh the mm:ss label or end the recording once the
 * maximum length is passed. Minimum and maximum lengths live in static fields that start() sets
 * before launching. Confirming is refused until the last recording reached the minimum length in
 * whole seconds.
 */
package com.alremex.adwarego.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alremex.adwarego.CameraUtil;
import com.alremex.adwarego.R;
import com.alremex.adwarego.base.BaseFragmentActivity;
import com.alremex.adwarego.http.ThreadPoolUtils;
import com.alremex.adwarego.tools.T;

import org.wysaid.view.CameraRecordGLSurfaceView;

public class RecordVideoActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Duration bounds in milliseconds. They are static so start() can set them before the activity
     * exists, which means every instance shares them and they keep their values until set again.
     * The defaults are 5 s and 10 min.
     */
    public static long TIME_MIN = 5 * 1000;
    public static long TIME_MAX = 10 * 60 * 1000;

    //相机显示视图
    private CameraRecordGLSurfaceView mCameraView;
    private TextView txt_time;
    /**
     * Whole seconds of the last finished recording. It is reset to 0 when recording starts and
     * written by MyTimeThread.stop(). The confirm button compares it with TIME_MIN.
     */
    private int endTimes = 0;

    MyTimeThread timeThread;
    /**
     * Bound to the main looper so messages sent from the pool thread can change views. Message
     * what 1 carries the elapsed seconds in arg1; what 2 means the maximum was passed.
     */
    final Handler timeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    int times = msg.arg1;
                    //1分钟=60秒
                    int m = times / 60;
                    int s = times % 60;
                    String text = ((m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s));
                    txt_time.setText(text);
                    break;
                case 2:
                    // Automatic stop at the maximum. The timer has already stopped itself, so only
                    // the recording is ended here, and the buttons are restored as after a manual
                    // stop so the clip can be confirmed or discarded.
                    CameraUtil.get(RecordVideoActivity.this).endRecord(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                        @Override
                        public void endRecordingOK() {
                            RecordVideoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.btn_record).setSelected(false);
                                    findViewById(R.id.btn_return).setVisibility(View.VISIBLE);
                                    findViewById(R.id.btn_sure).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * min and max are in milliseconds. When the user confirms, the caller receives RESULT_OK with
     * the file path in the "path" extra.
     */
    public static void start(Activity activity, long min, long max, int requestCode) {
        setDuration(min, max);
        Intent intent = new Intent(activity, RecordVideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void setMax(long max) {
        RecordVideoActivity.TIME_MAX = max;
    }

    public static void setMin(long min) {
        RecordVideoActivity.TIME_MIN = min;
    }

    public static void setDuration(long min, long max) {
        setMin(min);
        setMax(max);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //录屏时 保持屏幕长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_video);
        // The camera view and time label are bound, and the view handed to CameraUtil, only when
        // the device reports a camera. Otherwise a toast is shown and these fields stay null.
        if (checkCameraHardware(this)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);       //获取屏幕宽高
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;
            // Screen size is passed to CameraUtil before the view is attached to it.
            CameraUtil.get(this).setPixels(widthPixels, heightPixels);
            mCameraView = (CameraRecordGLSurfaceView) this.findViewById(R.id.myGLSurfaceView);
            txt_time = (TextView) this.findViewById(R.id.txt_time);
            CameraUtil.get(this).setCameraView(mCameraView);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flash:
                // Flash and camera switching are ignored while a recording is running.
                if (CameraUtil.get(this).isRecording()) return;
                //切换闪光灯
                if (v.isSelected()) {
                    v.setSelected(false);
                    CameraUtil.get(this).setFlash(false);
                } else {
                    v.setSelected(true);
                    CameraUtil.get(this).setFlash(true);
                }
                break;
            case R.id.btn_switch:
                //切换摄像头
                if (CameraUtil.get(this).isRecording()) return;
                CameraUtil.get(this).switchCamera();
                break;
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_record:
                //录制视频;
                record(v);
                break;
            case R.id.btn_sure:
                // TIME_MIN / 1000 uses integer division. Example: with TIME_MIN 5000, stopping
                // after 4 ticks leaves endTimes 4, and 4 < 5 shows the toast.
                if (endTimes < (TIME_MIN / 1000)) {
                    T.showShort(this, "视频时长不能少于" + (TIME_MIN / 1000) + "秒");
                    return;
                }

                Intent data = new Intent();
                data.putExtra("path", CameraUtil.get(this).getFilePath());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * 开始或结束录像
     */
    private void record(final View v) {
        // Start or stop is chosen from CameraUtil's recording state, not from the button's
        // selected state.
        if (CameraUtil.get(this).isRecording()) {
            CameraUtil.get(this).endRecord(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    // The callback is moved to the UI thread because it changes views. Stopping
                    // the timer here fixes endTimes for the confirm check.
                    RecordVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopTimeThread();
                            v.setSelected(false);
                            findViewById(R.id.btn_return).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_sure).setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } else {
            CameraUtil.get(this).startRecord(new CameraRecordGLSurfaceView.StartRecordingCallback() {
                @Override
                public void startRecordingOver(final boolean success) {
                    RecordVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                startTimeThread();
                                v.setSelected(true);
                                // Return and confirm are hidden while recording, so the user can
                                // neither leave nor submit until recording stops.
                                findViewById(R.id.btn_return).setVisibility(View.GONE);
                                findViewById(R.id.btn_sure).setVisibility(View.GONE);
                            } else {
                                T.showLong(RecordVideoActivity.this, "录制失败");
                                // After a failed start the user can still go back, but confirm
                                // stays hidden because there is no clip.
                                findViewById(R.id.btn_return).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_sure).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    private void startTimeThread() {
        endTimes = 0;
        // maxTime is in whole seconds. With the default 600000 ms it is 600.
        timeThread = new MyTimeThread((int) (TIME_MAX / 1000));
        ThreadPoolUtils.execute(timeThread);
    }

    private void stopTimeThread() {
        if (timeThread != null) {
            timeThread.stop();
        }
        timeThread = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is resumed after super.onResume(), and in onPause it is paused before
        // super.onPause().
        CameraUtil.get(this).onResume();
    }

    @Override
    protected void onPause() {
        CameraUtil.get(this).onPause();
        super.onPause();
    }

    /**
     * 检测设备是否有摄像头
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            T.showLong(context, "未检测到摄像头");
            return false;
        }
    }

    /**
     * Runnable run on ThreadPoolUtils that counts elapsed seconds while isTime is true. stop() is
     * called either from the UI thread through stopTimeThread() or by the loop itself when the
     * maximum is passed.
     */
    public class MyTimeThread implements Runnable {
        boolean isTime = true;
        int times = 0;
        int maxTime = 0;

        public MyTimeThread(int max) {
            maxTime = max;
        }

        public int getTimes() {
            return times;
        }

        public void stop() {
            // Elapsed seconds are copied into endTimes before the flag is cleared.
            endTimes = getTimes();
            isTime = false;
        }

        @Override
        public void run() {
            while (isTime) {
                try {
                    Thread.sleep(1000);
                    // Rechecked after the sleep, so a stop() that arrives during the sleep neither
                    // counts nor posts an extra tick.
                    if (isTime) {
                        times += 1;
                        // Example with maxTime 600: ticks 1 to 600 post label updates. Tick 601
                        // calls stop(), which sets endTimes to 601, and posts what 2.
                        if (times > maxTime) {
                            stop();
                            Message sentData = new Message();
                            sentData.what = 2;
                            sentData.arg1 = times;
                            timeHandler.sendMessage(sentData);
                        } else {
                            Message sentData = new Message();
                            sentData.what = 1;
                            sentData.arg1 = times;
                            timeHandler.sendMessage(sentData);
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
