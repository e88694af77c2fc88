package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.RequestInfo;

/**
 * Receives the steps of one interstitial creative's load: the request, its info, then a video
 * creative (onAdLoaded), an HTML creative rendered in its web view (onLoaded) or a failure.
 */
public interface AdLoadListener {
    void onRequestStarted(@NonNull String id);

    void onRequestInfo(@NonNull RequestInfo requestInfo);

    void onAdLoaded(@NonNull String id, @NonNull AdContent adContent);

    void onLoaded(@NonNull String id, @NonNull AdContent adResponse, @NonNull WebView webView);

    void onAdLoadFailed(@NonNull String id, @NonNull Throwable throwable);
}
