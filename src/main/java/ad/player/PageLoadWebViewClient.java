/*
 * Tells an optional listener when a page finishes loading, before the base client's own handling.
 */
package ad.player;

import android.webkit.WebView;

import dortanex.tech.dsp.unfiled.BaseWebViewClient;

public class PageLoadWebViewClient extends BaseWebViewClient {

    private PageReadyListener listener;

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (listener != null) listener.onReady();
        super.onPageFinished(webView, url);
    }

    /**
     * Without a listener, finished loads only reach the base client.
     */
    void setListener(PageReadyListener listener) {
        this.listener = listener;
    }

    public interface PageReadyListener {
        void onReady();
    }
}
