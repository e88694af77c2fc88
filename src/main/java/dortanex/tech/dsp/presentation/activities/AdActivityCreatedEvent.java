package dortanex.tech.dsp.presentation.activities;

/**
 * Posted on the bus when the ad's screen has been created; uuid is the ad's.
 */
public final class AdActivityCreatedEvent {
    public final String uuid;

    public AdActivityCreatedEvent(String uuid) {
        this.uuid = uuid;
    }
}
