/*
 * Runs a video ad inside a WebView page. The page reads the ad's size and markup through bridge
 * getters backed by the stored AdContent, and it reports load, start, progress, completion and
 * errors back through bridge callbacks. Those callbacks feed the shared BaseAd tracking and
 * lifecycle methods, notify the listener on the UI thread, and post progress, completion and
 * show-failure events on the default EventBus keyed by this ad's uuid. The response should be set
 * with setVideoAdResponse before the page asks for it, and installWebView must run before the page
 * loads so the bridge is present.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import dortanex.tech.dsp.presentation.activities.VideoCompleteEvent;
import dortanex.tech.dsp.presentation.activities.VideoProgressEvent;
import dortanex.tech.dsp.presentation.activities.VideoShowFailedEvent;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdState;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.dsp.unfiled.VideoAdListener;

/**
 * Video ad whose player page runs in a WebView and calls back into this object through the
 * "DortanexSDK" JavaScript bridge.
 */
public abstract class AbstractVideoAd extends BaseAd implements VideoAdListener {

    /**
     * Player page read from assets and cached after the first successful read.
     */
    @Nullable
    protected String template;
    /**
     * Ad response that the bridge getters read from; it is null before a response is set and again
     * after destroyAd.
     */
    @Nullable
    protected AdContent videoAdResponse;

    public AbstractVideoAd(
            @NonNull AdConfig adConfig,
            @NonNull Activity activity
    ) {
        super(adConfig, activity);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Clearing the response makes any late bridge call fall back to zero sizes and empty
        // markup.
        setVideoAdResponse(null);
    }

    public String getVideoTemplate(Context context) {
        // Reads assets/player.html only once, joining the lines without their line breaks. On an
        // IOException the cache stays null, null is returned, and the next call tries the read
        // again.
        if (template == null) {
            try (InputStream is = context.getAssets().open("player.html");
                    BufferedReader buffered = new BufferedReader(new InputStreamReader(is))) {

                StringBuilder stringBuilder = new StringBuilder();

                String line;
                while ((line = buffered.readLine()) != null) {
                    stringBuilder.append(line);
                }

                template = stringBuilder.toString();
            } catch (IOException e) {
                // ignore
            }
        }

        return template;
    }

    @JavascriptInterface
    public int getBannerWidth() {
        // The page may ask before a response arrives, so zero is returned while the size is
        // unknown.
        if (videoAdResponse == null) {
            return 0;
        }

        return videoAdResponse.getWidth();
    }

    @JavascriptInterface
    public int getBannerHeight() {
        if (videoAdResponse == null) {
            return 0;
        }

        return videoAdResponse.getHeight();
    }

    @JavascriptInterface
    public String getAdMarkup() {
        if (videoAdResponse == null) {
            return "";
        }

        String adMarkup = videoAdResponse.getMarkup();

        // Null markup becomes an empty string, so the page always receives a string.
        return adMarkup != null ? adMarkup : "";
    }

    private void postProgress(float currentTime, float totalTime) {
        EventBus.getDefault().post(
                new VideoProgressEvent(uuid, currentTime, totalTime)
        );
    }

    private void postCompleteEvent() {
        EventBus.getDefault().post(new VideoCompleteEvent(this.uuid));
    }

    private void postShowFailedEvent() {
        EventBus.getDefault().post(new VideoShowFailedEvent(this.uuid));
    }

    @Override
    public void installWebView(@NonNull WebView webView, BaseWebViewClient webViewClient) {
        super.installWebView(webView, webViewClient);

        WebSettings webSettings = webView.getSettings();
        // Replaces the WebView's default user agent with a fixed desktop Chrome string for every
        // page this ad loads.
        webSettings.setUserAgentString(
                "Mozilla/5.0 (X11; Linux x86_64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/73.0.3683.86 Safari/537.36"
        );
        webView.setWebChromeClient(new AdWebChromeClient(this));
        // Bridge methods are called on a WebView background thread rather than the UI thread,
        // which is why the report methods below hop to the UI thread before touching listeners or
        // posting events.
        webView.addJavascriptInterface(this, "DortanexSDK");
    }

    @Override
    public void onVideoStarted() {
        if (listener != null) {
            activity.get().runOnUiThread(this::notifyVideoStarted);
        }
    }

    @Override
    public void onVideoCompleted() {
        if (listener != null) {
            activity.get().runOnUiThread(this::notifyVideoCompleted);
        }
    }

    @JavascriptInterface
    public void reportLoad() {
        // The load is tracked only when a response exists, but onAdLoaded runs either way.
        if (videoAdResponse != null) {
            onTrackAdLoaded(new ReporterPayload(videoAdResponse.getRequestId(), ""));
        }
        onAdLoaded();
    }

    @JavascriptInterface
    public void reportVideoStarted() {
        onVideoStarted();
    }

    @JavascriptInterface
    public void reportProgress(float currentTime, float totalTime) {
        // Example: a page reporting 5.0 of 30.0 seconds posts one VideoProgressEvent carrying
        // those two values and this ad's uuid.
        activity.get().runOnUiThread(() -> postProgress(currentTime, totalTime));
    }

    @JavascriptInterface
    public void reportComplete() {
        onVideoCompleted();

        // dispatch event
        activity.get().runOnUiThread(this::postCompleteEvent);
    }

    @JavascriptInterface
    public void reportError(String message) {
        // The current state decides the kind of failure. An error while SHOWING counts as a show
        // failure and also posts VideoShowFailedEvent; in any other state it is reported as a load
        // failure along with the stored request info.
        if (state == AdState.SHOWING) {
            if (videoAdResponse != null) {
                onTrackAdShowFailed(new ReporterPayload(videoAdResponse.getRequestId(), ""), new Exception(message));
            }
            onAdShowFailed(new Exception(message));
            activity.get().runOnUiThread(this::postShowFailedEvent);
        } else {
            if (videoAdResponse != null) {
                onTrackAdLoadFailed(new ReporterPayload(videoAdResponse.getRequestId(), ""), new Exception(message));
            }
            onAdLoadFailed(new Exception(message), requestInfo);
        }
    }

    /**
     * The cast requires the listener to implement VideoAdListener; callers check that it is
     * non-null first.
     */
    private void notifyVideoStarted() {
        ((VideoAdListener) listener).onVideoStarted();
    }

    private void notifyVideoCompleted() {
        ((VideoAdListener) listener).onVideoCompleted();
    }

    public void setVideoAdResponse(@Nullable AdContent videoAdResponse) {
        this.videoAdResponse = videoAdResponse;
    }

}
