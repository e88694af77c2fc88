package util;

import android.content.Context;

import app.video.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Fetches a script into the app's cache ahead of time, so that it runs at once when needed.
 */
public final class JsLoader {

    private static final String TAG = "JsLoader";
    private static final OkHttpClient client = new OkHttpClient();

    private JsLoader() {
    }

    public static void preload(String url, Context context) {
        File file = file(url, context);
        ThreadPool.get().execute(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                 BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                sink.writeAll(response.body().source());
            } catch (IOException e) {
                file.delete();
                Logger.error(TAG, url + ": " + e);
            }
        });
    }

    /**
     * The preloaded script, or null while it has not arrived or when its load failed.
     */
    public static String get(String url, Context context) {
        File file = file(url, context);
        if (!file.isFile()) return null;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    private static File file(String url, Context context) {
        return new File(context.getCacheDir(), "js_" + Integer.toHexString(url.hashCode()));
    }
}
