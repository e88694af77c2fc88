package app.video;

import android.util.Log;

/**
 * The video ad's log: messages under one tag, errors under the caller's.
 */
public final class Logger {

    private static final String TAG = "VideoAd";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(TAG + "/" + tag, message);
    }
}
