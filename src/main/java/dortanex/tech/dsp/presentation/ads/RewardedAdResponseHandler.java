/*
 * Turns an ad server response into a rendered rewarded ad or a load failure. Valid content is
 * stored on the RewardedAd, and the player HTML is loaded into the layout's webview. When
 * companion markup is present, it is rendered into the companion view; both loads run on the UI
 * thread. Every failure path reports both onAdLoadFailed and onTrackAdLoadFailed.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdResponseError;
import dortanex.tech.dsp.unfiled.AdResponseListener;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.dsp.unfiled.RequestInfo;

public final class RewardedAdResponseHandler extends AdResponseListener<AdContent> {

    final RewardedAd rewardedAd;
    final View adView;
    final Activity activity;
    final String html;

    public RewardedAdResponseHandler(RewardedAd rewardedAd, View adView, Activity activity, String html) {
        super();
        this.rewardedAd = rewardedAd;
        this.adView = adView;
        this.activity = activity;
        this.html = html;
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        // No server request id exists for a transport error, so the ad's random request id is
        // tracked instead.
        rewardedAd.onTrackAdLoadFailed(new ReporterPayload(rewardedAd.randomRequestID, ""), throwable);
        rewardedAd.onAdLoadFailed(throwable, rewardedAd.requestInfo);
    }

    @Override
    public void onSuccess(AdContent adContent) {
        if (adContent == null) {
            rewardedAd.onTrackAdLoadFailed(new ReporterPayload(rewardedAd.randomRequestID, ""), new Exception("Error receiving a response."));
            rewardedAd.onAdLoadFailed(new Exception("Error receiving a response."), rewardedAd.requestInfo);
        } else if (adContent.isValidFor(rewardedAd.getAdType())) {
            // Request info and the response are stored before the page loads, so the bridge
            // getters can return this content when the player asks for it.
            rewardedAd.setRequestInfo(RequestInfo.fromAdResponse(adContent));
            rewardedAd.setVideoAdResponse(adContent);

            // render html
            WebView webView = adView.findViewById(R.id.webview);

            // The WebView is looked up on the calling thread but only touched on the UI thread.
            activity.runOnUiThread(() -> loadHtml(webView, html));

            // render companion
            if (adContent.getCompanion() != null && adContent.getCompanion().getMarkup() != null) {
                WebView cWebView = adView.findViewById(R.id.companion);
                activity.runOnUiThread(() -> {
                    loadTemplate(cWebView, adContent);
                });
            }
        } else {
            // Request info is kept even for rejected content, so the failure reports that follow
            // can use it.
            rewardedAd.setRequestInfo(RequestInfo.fromAdResponse(adContent));

            AdResponseError error = adContent.getError();

            // The failure reason is chosen in order: first a server error message, then an ad type
            // that does not match the unit, then a generic response error.
            if (error != null) {
                rewardedAd.onAdLoadFailed(new Exception(error.getMessage()), rewardedAd.requestInfo);
                rewardedAd.onTrackAdLoadFailed(new ReporterPayload(adContent.getRequestId(), ""), new Exception(error.getMessage()));
            } else if (rewardedAd.getAdType() != adContent.getAdType()){
                rewardedAd.onAdLoadFailed(new Exception("Incorrect unitID! UnitID is setup for different ad type."), rewardedAd.requestInfo);
                rewardedAd.onTrackAdLoadFailed(new ReporterPayload(adContent.getRequestId(), ""), new Exception("Incorrect unitID! UnitID is setup for different ad type."));
            } else {
                rewardedAd.onAdLoadFailed(new Exception("Error receiving a response."), rewardedAd.requestInfo);
                rewardedAd.onTrackAdLoadFailed(new ReporterPayload(adContent.getRequestId(), ""), new Exception("Error receiving a response."));
            }
        }
    }

    private void loadHtml(WebView webView, String html) {
        rewardedAd.installWebView(webView, null);
        // The base URL gives the inline HTML an https origin for resolving relative URLs.
        webView.loadDataWithBaseURL("https://ads.example/ad", html, "text/html", null, null);
    }

    private void loadTemplate(WebView cWebView, AdContent adContent) {
        rewardedAd.installWebView(cWebView, null);
        // getTemplate wraps the companion markup, and the result is loaded the same way as the
        // main page.
        String companionHtml = rewardedAd.getTemplate(adContent, adContent.getCompanion().getMarkup());
        cWebView.loadDataWithBaseURL("https://ads.example/ad", companionHtml, "text/html", null, null);
    }
}
