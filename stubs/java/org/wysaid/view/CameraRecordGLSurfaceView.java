/**
 * Stand-in for gpuimage-plus's CameraRecordGLSurfaceView: tracks recording state and, on
 * endRecording, writes a small placeholder file at the recording path; no camera or encoder.
 */
package org.wysaid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {

    private static final String TAG = "CameraRecordGLSurface";

    private boolean recording;
    private String recordingPath;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRecording(String path, final StartRecordingCallback callback) {
        recordingPath = path;
        recording = true;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Always reports success at once, without checking the path, whereas the real
                    // view reports false when its recorder cannot start.
                    callback.startRecordingOver(true);
                }
            });
        }
    }

    public void endRecording(final EndRecordingCallback callback) {
        if (recording && recordingPath != null) {
            writePlaceholder(recordingPath);
        }
        recording = false;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.endRecordingOK();
                }
            });
        }
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public void release(ReleaseOKCallback callback) {
        recording = false;
        super.release(callback);
    }

    private static void writePlaceholder(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write("stand-in recording (no camera)".getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }
}
