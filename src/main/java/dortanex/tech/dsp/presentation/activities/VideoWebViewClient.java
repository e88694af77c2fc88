package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/** The player page's client: a navigation the ad handles goes to the activity's handleUrlLoading. */
public final class VideoWebViewClient extends dortanex.tech.dsp.unfiled.BaseWebViewClient {

    final VideoAdActivity activity;

    private boolean handleUrl(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            return activity.handleUrlLoading(view, url);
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

    public VideoWebViewClient(VideoAdActivity activity) {
        this.activity = activity;
    }
}
