/** Stand-in for gpuimage-plus's CameraInstance: keeps the requested focus mode; there is no camera device. */
package org.wysaid.camera;

public class CameraInstance {

    private static CameraInstance instance;

    private String focusMode;

    public static synchronized CameraInstance getInstance() {
        if (instance == null) {
            instance = new CameraInstance();
        }
        return instance;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    /** No device is open, so there is nothing to close. */
    public void stopCamera() {
    }
}
