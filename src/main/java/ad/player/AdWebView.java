package ad.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.webkit.WebView;

import core.AdContext;

/**
 * The ad's web view: its page runs the end card's script over a transparent background.
 */
@SuppressLint("ViewConstructor")
public class AdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Activity activity, AdContext adContext) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
