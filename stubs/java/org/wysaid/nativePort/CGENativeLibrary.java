/** Stand-in for gpuimage-plus's CGENativeLibrary: stores the image-loading callback; there is no native filter engine. */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    private static LoadImageCallback loadImageCallback;
    private static Object callbackArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        callbackArg = arg;
    }

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }
}
