package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.dsp.unfiled.RequestInfo;

/**
 * The primary load of an interstitial. A video creative becomes the ad's video response and is
 * loaded into the player page in slot 0; the page's reportLoad then loads the ad. An HTML
 * creative takes slot 0 and fetches its secondary creatives into slots 1..N, each through a
 * BarabanLoadListener; with none, the ad is loaded at once.
 */
public final class BarabanAd implements AdLoadListener {

    final InterstitialAd hostAd;
    final Activity activity;

    public BarabanAd(InterstitialAd hostAd, Activity activity) {
        this.hostAd = hostAd;
        this.activity = activity;
    }

    @Override
    public void onRequestStarted(@NonNull String id) {
        hostAd.onTrackLoadStart(new ReporterPayload(id, ""));
    }

    @Override
    public void onRequestInfo(@NonNull RequestInfo requestInfo) {
        hostAd.setRequestInfo(requestInfo);
    }

    @Override
    public void onAdLoaded(@NonNull String id, @NonNull AdContent adContent) {
        String template = hostAd.getVideoTemplate(activity);
        if (template == null) {
            onAdLoadFailed(id, new Exception("template == null"));
            return;
        }
        hostAd.setVideoAdResponse(adContent);
        // WebViews are created on the UI thread; this callback arrives on the network thread.
        activity.runOnUiThread(() -> {
            WebView webView = new WebView(activity);
            hostAd.installWebView(webView, null);
            webView.addJavascriptInterface(hostAd, "DortanexSDK");
            hostAd.baraban.put(0, new LoadedBaraban(adContent, webView));
            hostAd.loadWebView(webView, template);
        });
    }

    @Override
    public void onLoaded(@NonNull String id, @NonNull AdContent adResponse, @NonNull WebView webView) {
        hostAd.baraban.put(0, new LoadedBaraban(adResponse, webView));
        hostAd.onTrackAdLoaded(new ReporterPayload(id, adResponse.getReportInfo()));
        int count = adResponse.getSecondaryAdCount();
        if (count == 0) {
            hostAd.onAdLoaded();
        }
        for (int index = 1; index <= count; index++) {
            hostAd.fetchAd(activity, hostAd.createAdRequest(activity, id), id,
                    new BarabanLoadListener(this, adResponse, index, id));
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull String id, @NonNull Throwable throwable) {
        hostAd.onTrackAdLoadFailed(new ReporterPayload(id, ""), throwable);
        hostAd.onAdLoadFailed(throwable, hostAd.requestInfo);
    }
}
