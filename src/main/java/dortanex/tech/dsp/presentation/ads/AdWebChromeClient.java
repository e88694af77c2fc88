package dortanex.tech.dsp.presentation.ads;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of a video ad's player page: passes the page's console messages to the log under
 * the ad's uuid.
 */
final class AdWebChromeClient extends WebChromeClient {
    private final AbstractVideoAd ad;

    AdWebChromeClient(AbstractVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("ad-sdk", ad.uuid + " | " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
        return true;
    }
}
