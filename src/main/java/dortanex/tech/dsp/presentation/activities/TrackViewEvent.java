package dortanex.tech.dsp.presentation.activities;

import dortanex.tech.dsp.unfiled.AdContent;

/** A further creative of the interstitial has been shown. */
public final class TrackViewEvent {
    public final String uuid;
    public final AdContent payload;

    public TrackViewEvent(String uuid, AdContent payload) {
        this.uuid = uuid;
        this.payload = payload;
    }
}
