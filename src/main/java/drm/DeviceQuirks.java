/*
 * Flags, once at class load, devices that match one manufacturer string and either of two model
 * strings.
 */
package drm;

import android.os.Build;

public abstract class DeviceQuirks {
    public static final boolean isFireTvDevice = ("Amazon".equals(Build.MANUFACTURER) && ("AFTM".equals(Build.MODEL) || "AFTB".equals(Build.MODEL)));
}
