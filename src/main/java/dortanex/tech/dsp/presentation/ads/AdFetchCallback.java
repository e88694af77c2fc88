/*
 * Handles the outcome of an interstitial fetch and routes it to an AdLoadListener. A usable
 * response, meaning its ad type is supported and it has markup, is first reported as request info.
 * Video content then goes straight to onAdLoaded, while other content is rendered through the
 * InterstitialAd's WebView methods. Every other case, including null responses and errors, ends in
 * onAdLoadFailed.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.webkit.WebView;

import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdResponseError;
import dortanex.tech.dsp.unfiled.AdResponseListener;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;
import dortanex.tech.dsp.unfiled.RequestInfo;

public final class AdFetchCallback extends AdResponseListener {

    final InterstitialAd ad;
    final AdLoadListener callback;
    final String adUuid;
    final Activity activity;

    @Override
    public void onSuccess(Object o) {
        // A non-AdContent result throws ClassCastException here. A null result passes the cast and
        // is rejected in onAdResponse.
        onAdResponse((AdContent) o);
    }

    @Override
    public void onError(Throwable error) {
        callback.onAdLoadFailed(adUuid, error);
    }

    public void onAdResponse(AdContent adResponse) {
        if (adResponse == null) {
            callback.onAdLoadFailed(adUuid, new Exception("Error receiving a response."));
            return;
        }

        // For example, a null getRequestId makes loads and failures fall back to the fetch's
        // adUuid.
        String mAdUUID = (adResponse.getRequestId() != null)
                ? adResponse.getRequestId() : adUuid;
        String template = adResponse.getMarkup();

        if (adResponse.supportsAdType(ad.getAdType()) && template != null) {
            callback.onRequestInfo(RequestInfo.fromAdResponse(adResponse));
            // Only video calls onAdLoaded here; other formats hand callback to the WebView client
            // instead.
            if (adResponse.getContentType().equals("video")) {
                callback.onAdLoaded(mAdUUID, adResponse);
            } else {
                // Non-video creatives are rendered in a WebView, which must be created on the UI thread
                activity.runOnUiThread(() -> showInWebView(activity, mAdUUID, adResponse, callback, template));
            }
        } else {
            callback.onRequestInfo(RequestInfo.fromAdResponse(adResponse));
            AdResponseError error = adResponse.getError();
            // Failure reasons are checked in order: a server error message, then an ad type
            // mismatch, then a generic message. For example, an unsupported type with no error
            // yields the unit ID message.
            if (error != null) {
                callback.onAdLoadFailed(mAdUUID, new Exception(error.getMessage()));
            } else if (ad.getAdType() != adResponse.getAdType()) {
                callback.onAdLoadFailed(mAdUUID, new Exception("Incorrect unitID! UnitID is setup for different ad type."));
            } else {
                callback.onAdLoadFailed(mAdUUID, new Exception("Error receiving a response."));
            }
        }
    }

    private void showInWebView(Activity activity, String mAdUUID,
                               AdContent adResponse, AdLoadListener callback,
                               String template) {
        WebView webView = new WebView(activity);
        BaseWebViewClient mBaseWebViewClient = ad.createWebViewClient(mAdUUID, adResponse, callback);
        ad.installWebView(webView, mBaseWebViewClient);
        ad.loadWebView(webView, ad.getTemplate(adResponse, template));
    }


    public AdFetchCallback(InterstitialAd ad, AdLoadListener callback, String adUuid, Activity activity) {
        this.ad = ad;
        this.callback = callback;
        this.adUuid = adUuid;
        this.activity = activity;
    }
}
