package util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's web-view set-up for creatives: scripts, storage and media that play without a tap.
 */
public final class WebViewSetup {

    private WebViewSetup() {
    }

    public static void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }
}
