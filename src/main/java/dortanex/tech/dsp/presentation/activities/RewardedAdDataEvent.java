package dortanex.tech.dsp.presentation.activities;

import android.view.View;

import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;

/**
 * Posted by RewardedAd once its activity is created: the ad's config, content and inflated view,
 * which RewardedAdActivity shows.
 */
public final class RewardedAdDataEvent {
    public final String uuid;
    public final AdConfig adConfig;
    public final AdContent adContent;
    public final View view;

    public RewardedAdDataEvent(String uuid, AdConfig adConfig, AdContent adContent, View view) {
        this.uuid = uuid;
        this.adConfig = adConfig;
        this.adContent = adContent;
        this.view = view;
    }
}
