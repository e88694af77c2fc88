/*
 * Carries an interstitial's data to its activity over the EventBus; the activity takes it only
 * when uuid matches its ad id.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.View;
import android.webkit.WebView;

import java.util.List;

import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;

/** What an interstitial hands its activity: the creatives, their web views and the ad's layout. */
public final class InterstitialAdDataEvent {
    public final String uuid;
    public final AdConfig adConfig;
    /**
     * Index-aligned with views: views.get(i) renders responses.get(i), and the activity reads both
     * by the same index.
     */
    public final List<AdContent> responses;
    public final List<WebView> views;
    public final View view;

    public InterstitialAdDataEvent(String uuid, AdConfig adConfig, List<AdContent> responses,
                                   List<WebView> views, View view) {
        this.uuid = uuid;
        this.adConfig = adConfig;
        this.responses = responses;
        this.views = views;
        this.view = view;
    }
}
