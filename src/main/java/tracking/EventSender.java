package tracking;

import android.net.Uri;
import android.text.TextUtils;

import app.video.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.ThreadPool;

/**
 * Sends tracking: a GET to the URL, with the value in its [VALUE] macro, off the main thread.
 */
public final class EventSender {

    private static final String TAG = "EventSender";
    private static final OkHttpClient client = new OkHttpClient();

    private EventSender() {
    }

    /**
     * A failed request is logged and not repeated.
     */
    public static void send(String url, String value) {
        if (TextUtils.isEmpty(url)) return;
        String target = url.replace("[VALUE]", Uri.encode(value));
        ThreadPool.get().execute(() -> {
            try (Response response = client.newCall(new Request.Builder().url(target).build()).execute()) {
                Logger.log("tracked " + target + ": " + response.code());
            } catch (Exception e) {
                Logger.error(TAG, target + ": " + e);
            }
        });
    }
}
