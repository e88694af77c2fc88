package dortanex.tech.dsp.presentation.activities;

/**
 * Posted on the bus when the ad's video failed while it was shown; uuid is the ad's.
 */
public final class VideoShowFailedEvent {
    public final String uuid;

    public VideoShowFailedEvent(String uuid) {
        this.uuid = uuid;
    }
}
