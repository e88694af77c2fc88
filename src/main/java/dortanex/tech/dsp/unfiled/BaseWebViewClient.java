package dortanex.tech.dsp.unfiled;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of an ad's web view. A navigation to an http or https URL leaves the creative, so the ad
 * handles it as a click: shouldOverrideUrlLoading is true for it and the web view stays on the ad.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
