package dortanex.tech.dsp.presentation.ads;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/** The ad web views' chrome client: passes the page's console messages to the log under the ad's id. */
public final class AdWebChromeClient extends WebChromeClient {

    final AbstractVideoAd ad;

    public AdWebChromeClient(AbstractVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("ad-sdk", ad.uuid + ": " + message.message());
        return true;
    }
}
