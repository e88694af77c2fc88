/*
 * Helpers for ads: converting dp to pixels, rounded to the nearest pixel, and opening a URL in
 * whichever app handles it.
 */
package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class AdUtils {

    private AdUtils() {
    }

    public static int dpToPx(int dp, float density) {
        // The product is a float, so 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
        return Math.round(dp * density);
    }

    /** Opens url in the app that handles it; false when there is none. */
    public static boolean openUrl(Context context, String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("ad-sdk", "No app opens " + url);
            return false;
        }
    }
}
