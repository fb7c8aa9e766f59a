/*
 * Reports the free bytes on external storage, which must be mounted, and on the internal data
 * partition, both read through StatFs.
 */
package com.alremex.adwarego.common.updata;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free storage, in bytes, for the update download.
 */
public class MemoryStatus {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySize() {
        // Returns -1 when storage is not mounted, so callers must check for it before comparing
        // with a download size.
        if (!externalMemoryAvailable()) return -1;
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
