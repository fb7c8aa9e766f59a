/*
 * Holds the flashlight permission name as a constant string.
 */
package com.alremex.adwarego;

public final class Manifest {

    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
