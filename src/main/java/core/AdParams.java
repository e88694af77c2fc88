package core;

import ad.player.BaseVideoPresenter;

import java.util.List;
import java.util.Map;

/**
 * One video ad as the ad server describes it (read with Gson). Times are in seconds, progress
 * tracker offsets in ms. trackingUrl carries the [EVENT] and [VALUE] macros; the event lists name
 * the events sent for each step.
 */
public class AdParams {

    /**
     * The URL of the video that VideoPlayer plays.
     */
    private String videoUrl;
    /**
     * The URL of the end card's script, run in the ad's web view once playback ends.
     */
    private String jsUrl;
    private int duration;
    private int skipOffset;
    private String trackingUrl;
    private String videoClickUrl;
    private List<String> videoClickEvents = List.of();
    private String endCardClickUrl;
    private List<String> endCardClickEvents = List.of();
    private List<String> endCardEvents = List.of();
    private Map<Integer, String> progressTrackers = Map.of();
    private List<String> quartileTrackers = List.of();
    private Map<String, BaseVideoPresenter.VerificationResource> verificationResources = Map.of();

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public int getDuration() {
        return duration;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public List<String> getVideoClickEvents() {
        return videoClickEvents;
    }

    public String getEndCardClickUrl() {
        return endCardClickUrl;
    }

    public List<String> getEndCardClickEvents() {
        return endCardClickEvents;
    }

    public List<String> getEndCardEvents() {
        return endCardEvents;
    }

    public Map<Integer, String> getProgressTrackers() {
        return progressTrackers;
    }

    public List<String> getQuartileTrackers() {
        return quartileTrackers;
    }

    public Map<String, BaseVideoPresenter.VerificationResource> getVerificationResources() {
        return verificationResources;
    }
}
