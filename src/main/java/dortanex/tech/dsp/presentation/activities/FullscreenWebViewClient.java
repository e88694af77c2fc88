package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public final class FullscreenWebViewClient extends dortanex.tech.dsp.unfiled.BaseWebViewClient {

    final InterstitialAdActivity controller;

    private boolean handleUrl(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            int closeAttempts = controller.getCloseAttempts();
            if (closeAttempts >= 2) {
                controller.handleClickLimitReached();
                return false;
            }
            return controller.openClickUrl(view, url);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    public FullscreenWebViewClient(InterstitialAdActivity controller) {
        this.controller = controller;
    }
}
