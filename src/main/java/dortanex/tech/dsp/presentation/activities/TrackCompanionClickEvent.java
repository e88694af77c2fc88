package dortanex.tech.dsp.presentation.activities;

import java.util.List;

/** A click in the companion: payload is its click-tracking URLs. */
public final class TrackCompanionClickEvent {
    public final String uuid;
    public final List<String> payload;

    public TrackCompanionClickEvent(String uuid, List<String> payload) {
        this.uuid = uuid;
        this.payload = payload;
    }
}
