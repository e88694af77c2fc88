package dortanex.tech.dsp.domain.usecases;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import okhttp3.Response;
import okhttp3.ResponseBody;

import dortanex.tech.dsp.unfiled.AdContent;

/**
 * Turns the ad server's HTTP response into an AdContent. An empty body, or one that can't be read
 * or parsed, gives null.
 */
public final class ResponseParser {

    @Nullable
    public AdContent parse(@NonNull Response response, @NonNull Gson gson) {
        try (ResponseBody body = response.body()) {
            String json = body != null ? body.string() : "";
            if (json.isBlank()) return null;
            return gson.fromJson(json, AdContent.class);
        } catch (Exception e) {
            Log.e("ad-sdk", "Can't parse the ad response: " + e);
            return null;
        }
    }
}
