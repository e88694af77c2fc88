package dortanex.tech.dsp.presentation.activities;

import java.util.List;

/** The companion was shown: payload is its view-tracking URLs. */
public final class TrackCompanionViewEvent {
    public final String uuid;
    public final List<String> payload;

    public TrackCompanionViewEvent(String uuid, List<String> payload) {
        this.uuid = uuid;
        this.payload = payload;
    }
}
