package reporting;

import app.video.Logger;

import playback.PlaybackFocusHelper;

/**
 * Reports what went wrong while a video played; the reports go to the log.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Exception e, String url) {
        Logger.error(TAG, url + ": " + e);
    }

    /**
     * The waits for data of one video.
     */
    public static void report(PlaybackFocusHelper waits) {
        Logger.error(TAG, waits.toString());
    }
}
