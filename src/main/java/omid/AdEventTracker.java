package omid;

import com.iab.omid.library.loopme.adsession.AdEvents;
import com.iab.omid.library.loopme.adsession.media.MediaEvents;

/**
 * Passes one ad's playback to its OMID session. Times are in seconds; the quartiles are sent once
 * each, as progress passes them.
 */
public class AdEventTracker {

    private final AdEvents adEvents;
    private final MediaEvents mediaEvents;
    private int quartile;

    public AdEventTracker(AdEvents adEvents, MediaEvents mediaEvents) {
        this.adEvents = adEvents;
        this.mediaEvents = mediaEvents;
    }

    /**
     * The ad is skippable when its skip offset lies within the video.
     */
    public void onLoaded(int skipOffset, int duration) {
        adEvents.loaded(skipOffset > 0 && skipOffset < duration, skipOffset);
    }

    public void onImpression() {
        adEvents.impressionOccurred();
    }

    public void onStart(int duration, boolean muted) {
        mediaEvents.start(duration, muted ? 0 : 1);
    }

    public void onProgress(float position, int duration) {
        while (quartile < 3 && position >= duration * (quartile + 1) / 4f) {
            switch (++quartile) {
                case 1 -> mediaEvents.firstQuartile();
                case 2 -> mediaEvents.midpoint();
                default -> mediaEvents.thirdQuartile();
            }
        }
    }

    public void onVolumeChanged(boolean muted) {
        mediaEvents.volumeChange(muted ? 0 : 1);
    }

    public void onClick() {
        mediaEvents.adUserInteraction();
    }

    public void onPause() {
        mediaEvents.pause();
    }

    public void onResume() {
        mediaEvents.resume();
    }

    public void onSkipped() {
        mediaEvents.skipped();
    }

    public void onComplete() {
        mediaEvents.complete();
    }
}
