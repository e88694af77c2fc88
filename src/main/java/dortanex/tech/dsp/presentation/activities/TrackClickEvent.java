package dortanex.tech.dsp.presentation.activities;

import dortanex.tech.dsp.unfiled.AdContent;

/**
 * Posted on the bus when the user clicks the creative in payload; uuid is the ad's.
 */
public final class TrackClickEvent {
    public final String uuid;
    public final AdContent payload;

    public TrackClickEvent(String uuid, AdContent payload) {
        this.uuid = uuid;
        this.payload = payload;
    }
}
