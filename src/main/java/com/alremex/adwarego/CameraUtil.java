/*
 * Wraps one recording-capable GL camera view behind a process-wide singleton. setCameraView
 * applies the presets, a tap-to-focus handler and the initial filter. After that, startRecord and
 * endRecord toggle recording into one fixed file, and onPause and onResume follow the host's
 * lifecycle. Every view operation is skipped while no view is set, and callers get no callback in
 * that case. Image loads requested by the native filter library pass through a fixed wrapper
 * registered in the constructor, which forwards them to whatever callback was last set, or returns
 * null.
 */
package com.alremex.adwarego;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class CameraUtil {

    /**
     * Shared instance created lazily by get; it keeps the Context from the first call, and later
     * calls ignore their argument.
     */
    private static CameraUtil cameraUtil;
    private static final String LOG_TAG = "CameraUtil";

    public static CameraUtil get(Context context) {
        if (cameraUtil == null) {
            cameraUtil = new CameraUtil(context);
        }
        return cameraUtil;
    }
    //默认滤镜素材名称
    public final String DefaultConfig = "";
    //默认宽高
    public static final int DefaultWidth = 480;
    public static final int DefaultHeight = 854;
    //当前生效的宽高
    public int widthPixels = 480;
    public int heightPixels = 854;
    //录制文件名
    final String recordFilename = GPUImageUtil.get().getVideoCacheDir() + "/record.mp4";
    private Context context;


    /**
     * Registers the forwarding wrapper rather than the user's callback, so setLoadImageCallback
     * can change the target later without touching the native library; field initializers run
     * before this body, so the wrapper is already non-null here.
     */
    private CameraUtil(Context context) {
        this.context = context;
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
    }

    public void setPixels(int widthPixels, int heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }

    private CameraRecordGLSurfaceView mCameraView;


    /**
     * Presets only take effect before the camera opens, so call this before the view starts; the
     * recording size always uses the Default constants, while the picture size uses the current
     * widthPixels and heightPixels.
     */
    public void setCameraView(CameraRecordGLSurfaceView cameraView) {
        mCameraView = cameraView;
        if (mCameraView != null) {
            // 设置是否前置摄像头, 在开启摄像头之前设置有效
            mCameraView.presetCameraForward(false);
            mCameraView.presetRecordingSize(DefaultWidth, DefaultHeight);

            mCameraView.setZOrderOnTop(false);
            mCameraView.setZOrderMediaOverlay(true);

            mCameraView.setFitFullView(true);

            mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
                @Override
                public void createOver(boolean success) {
                    //创建 opengl 环境完毕后的回调, 该回调处于 opengl 线程中
                    if (success) {
                        Log.i(LOG_TAG, "view create OK");
                        mCameraView.setFilterWithConfig(DefaultConfig);
                    } else {
                        Log.e(LOG_TAG, "view create failed!");
                    }
                }
            });

            mCameraView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.i(LOG_TAG, String.format("Tap to focus: %g, %g", event.getX(), event.getY()));
                            // Converts the tap to a fraction of the view size; a tap at x=240 on a
                            // 480-pixel-wide view gives 0.5.
                            final float focusX = event.getX() / mCameraView.getWidth();
                            final float focusY = event.getY() / mCameraView.getHeight();
                            //Auto focus at specified point
                            mCameraView.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    if (success) {
                                        Log.e(LOG_TAG, String.format("Focus OK, pos: %g, %g", focusX, focusY));
                                    } else {
                                        Log.e(LOG_TAG, String.format("Focus failed, pos: %g, %g", focusX, focusY));
                                        // After a failed tap focus, falls back to continuous video
                                        // focus so the camera goes on focusing by itself.
                                        mCameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                    }
                                }
                            });
                            break;
                    }

                    // Consumes every touch event, including ones other than ACTION_DOWN, so no
                    // other handler on the view sees them.
                    return true;
                }
            });
            // 直接配置默认的图片尺寸到底层
            mCameraView.setPictureSize(widthPixels, heightPixels, false);


        }
    }

    public void startRecord(final CameraRecordGLSurfaceView.StartRecordingCallback callback) {
        Log.i(LOG_TAG, "Start recording...");
        if (mCameraView != null) {
            // Alpha is 0.3 while recording; endRecord sets it back to 0.
            mCameraView.setClearColor(0.0f, 0.0f, 0.0f, 0.3f);
            mCameraView.startRecording(recordFilename, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                @Override
                public void startRecordingOver(boolean isSuccess) {
                    // The caller's callback runs first, on both outcomes, and must be non-null; if
                    // no view is set it is never called at all.
                    callback.startRecordingOver(isSuccess);
                    if (isSuccess) {
                        Log.e(LOG_TAG, "Start recording OK");

                    } else {
                        Log.e(LOG_TAG, "Start recording failed");
                    }
                }
            });
        }
    }

    public String getFilePath() {
        return recordFilename;
    }

    //录制结束
    public void endRecord(final CameraRecordGLSurfaceView.EndRecordingCallback callback) {
        Log.i(LOG_TAG, "End recording...");
        if (mCameraView != null) {
            mCameraView.setClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // The caller is notified only through endRecordingOK; with no view set, the callback
            // is never invoked.
            mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    Log.i(LOG_TAG, "End recording OK");
                    callback.endRecordingOK();
                }
            });
        }
    }

    public boolean isRecording() {
        return mCameraView != null ? mCameraView.isRecording() : false;
    }

    public void onPause() {
        // The shared camera is stopped even when no view is set; the view is released before its
        // own onPause.
        CameraInstance.getInstance().stopCamera();
        Log.i(LOG_TAG, "activity onPause...");
        if (mCameraView != null) {
            mCameraView.release(null);
            mCameraView.onPause();
        }
    }

    public void onResume() {
        if (mCameraView != null) {
            mCameraView.onResume();
        }
    }

    public void setFlash(boolean isFlash) {
        if (mCameraView != null) {
            mCameraView.setFlashLightMode(isFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }

    }

    //切换摄像头
    public void switchCamera() {
        if (mCameraView != null) {
            mCameraView.switchCamera();
        }
    }

    /**
     * Forwards native image requests to loadImageCallback; with none set, loadImage returns null
     * and loadImageOK does nothing.
     */
    private CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            if (loadImageCallback == null) {
                return null;
            } else {
                return loadImageCallback.loadImage(name, arg);
            }

        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            Log.i("wysaid", "Loading bitmap over, you can choose to recycle or cache");
            if (loadImageCallback != null) {
                loadImageCallback.loadImageOK(bmp, arg);
            }
        }
    };

    private CGENativeLibrary.LoadImageCallback loadImageCallback;

    public void setLoadImageCallback(CGENativeLibrary.LoadImageCallback loadImageCallback) {
        this.loadImageCallback = loadImageCallback;
    }


    public Bitmap getBitmapByRes(int res) {
        return BitmapFactory.decodeResource(context.getResources(), res);
    }

    /**
     * Returns null when the context is null or the asset can't be opened; a stream that doesn't
     * decode also gives null from BitmapFactory.
     */
    public Bitmap getBitmapByAssets(String name) {
        Bitmap bitmap = null;
        Log.i("wysaid", "Loading file: " + name);
        if (context != null) {
            AssetManager am = context.getAssets();
            InputStream is;
            try {
                is = am.open(name);
            } catch (IOException e) {
                Log.e("wysaid", "Can not open file " + name);
                return null;
            }
            bitmap = BitmapFactory.decodeStream(is);
        }
        return bitmap;
    }
}
