package a;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's web-view set-up for creatives: scripts, storage and media that play without a tap.
 */
public final class b_2 {

    private b_2() {
    }

    public static void a(WebView webView) {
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
