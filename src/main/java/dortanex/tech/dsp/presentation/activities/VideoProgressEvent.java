package dortanex.tech.dsp.presentation.activities;

/**
 * Posted on the bus as the ad's video plays: position and duration in seconds, as the page reports
 * them; uuid is the ad's.
 */
public final class VideoProgressEvent {
    public final String uuid;
    public final float position;
    public final float duration;

    public VideoProgressEvent(String uuid, float position, float duration) {
        this.uuid = uuid;
        this.position = position;
        this.duration = duration;
    }
}
