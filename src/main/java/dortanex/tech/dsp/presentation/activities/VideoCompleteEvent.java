package dortanex.tech.dsp.presentation.activities;

/**
 * Posted on the bus when the ad's video has played to its end; uuid is the ad's.
 */
public final class VideoCompleteEvent {
    public final String uuid;

    public VideoCompleteEvent(String uuid) {
        this.uuid = uuid;
    }
}
