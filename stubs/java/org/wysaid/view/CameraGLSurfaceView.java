/**
 * Stand-in for gpuimage-plus's CameraGLSurfaceView: a plain SurfaceView that keeps the camera
 * settings it is given; no camera, OpenGL or filter engine.
 */
package org.wysaid.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.wysaid.camera.CameraInstance;

public class CameraGLSurfaceView extends SurfaceView {

    final Handler handler = new Handler(Looper.getMainLooper());

    private boolean cameraForward;
    private int recordWidth;
    private int recordHeight;
    private int pictureWidth;
    private int pictureHeight;
    private boolean fitFullView;
    private String filterConfig;
    private String flashLightMode;
    private final float[] clearColor = new float[4];

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void presetCameraForward(boolean isFront) {
        cameraForward = isFront;
    }

    public void presetRecordingSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        pictureWidth = width;
        pictureHeight = height;
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
    }

    /** The real view calls back once its GL surface exists; here that is right after posting. */
    public void setOnCreateCallback(final OnCreateCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.createOver(true);
            }
        });
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    public void setFlashLightMode(String mode) {
        flashLightMode = mode;
    }

    public void switchCamera() {
        // Only flips the stored facing flag and opens no camera, unlike the real view, which
        // reopens the camera facing the other way.
        cameraForward = !cameraForward;
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    /** Reports a successful focus, as a camera would once it has focused. */
    public void focusAtPoint(float x, float y, final Camera.AutoFocusCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always reports success and passes null as the Camera, whereas an Android camera
                // hands its own Camera object to onAutoFocus; the point x, y is ignored.
                callback.onAutoFocus(true, null);
            }
        });
    }

    public void release(final ReleaseOKCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.releaseOK();
                }
            });
        }
    }

    /** Pause/resume of the (absent) GL thread and camera. */
    public void onPause() {
    }

    public void onResume() {
    }

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }
}
