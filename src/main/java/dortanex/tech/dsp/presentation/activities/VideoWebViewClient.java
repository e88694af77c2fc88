package dortanex.tech.dsp.presentation.activities;

import android.webkit.WebView;

/**
 * The player page's client: a navigation the ad handles goes to the activity's handleUrlLoading.
 * The base client passes WebResourceRequest navigations here too.
 */
public final class VideoWebViewClient extends dortanex.tech.dsp.unfiled.BaseWebViewClient {

    final VideoAdActivity activity;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url) && activity.handleUrlLoading(view, url);
    }

    public VideoWebViewClient(VideoAdActivity activity) {
        this.activity = activity;
    }
}
