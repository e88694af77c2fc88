package util;

import android.os.Build;

/**
 * What the device can't be trusted to do.
 */
public final class Capabilities {

    private Capabilities() {
    }

    /**
     * Before Android 7 the video surface may be lost while the activity is paused, so it is handed
     * to the player again on resume.
     */
    public static boolean needsSurfaceReset() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
