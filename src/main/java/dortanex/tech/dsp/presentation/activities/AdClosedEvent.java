package dortanex.tech.dsp.presentation.activities;

/**
 * Posted on the bus when the ad's screen has been closed; uuid is the ad's.
 */
public final class AdClosedEvent {
    public final String uuid;

    public AdClosedEvent(String uuid) {
        this.uuid = uuid;
    }
}
