/*
 * Turns the page events of one interstitial creative's web view into AdLoadListener calls, tagged
 * with the ad's uuid and the creative it renders. A finished page is reported as loaded with its
 * WebView, and a main-frame error as a load failure.
 */
package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;

/** Reports an interstitial creative's page as loaded once it finishes, or its load error. */
public final class InterstitialWebViewClient extends BaseWebViewClient {

    final InterstitialAd ad;
    final AdLoadListener callback;
    final String uuid;
    final AdContent content;

    public InterstitialWebViewClient(InterstitialAd ad, AdLoadListener callback, String uuid, AdContent content) {
        this.ad = ad;
        this.callback = callback;
        this.uuid = uuid;
        this.content = content;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callback.onLoaded(uuid, content, view);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of subresources such as images or scripts are ignored; only a failure of the main
        // document fails the load.
        if (request.isForMainFrame()) {
            callback.onAdLoadFailed(uuid, new Exception(String.valueOf(error.getDescription())));
        }
    }
}
