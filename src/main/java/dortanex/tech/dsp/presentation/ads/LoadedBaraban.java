package dortanex.tech.dsp.presentation.ads;

import android.webkit.WebView;

import dortanex.tech.dsp.unfiled.AdContent;

/** One loaded slot of an interstitial: the creative and the web view it was rendered in. */
public final class LoadedBaraban {
    public final AdContent adResponse;
    public final WebView view;

    public LoadedBaraban(AdContent adResponse, WebView view) {
        this.adResponse = adResponse;
        this.view = view;
    }
}
