package dortanex.tech.dsp.unfiled;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * One ad server response, parsed from JSON by Gson (keys are the field names): the creative's
 * markup and how to show and track it, or the server's error. A companion is itself an AdContent.
 */
public final class AdContent {
    private String requestId;
    private int adType;
    /** "html" or "video". */
    private String contentType;
    private String markup;
    private int width;
    private int height;
    private int secondaryAdCount;
    private String reportInfo;
    private List<String> viewTrackingUrls;
    private List<String> clickTrackingUrls;
    /** Card margin in dp; without it the card is fitted to the creative's size. */
    private Integer margin;
    private int closeButtonSize;
    private boolean showCloseProgress;
    private String clipboardText;
    private boolean fullscreen;
    private int cardMargin;
    /** Close countdown of a video ad, in ms. */
    private long countdownDuration;
    private double playbackRate;
    private boolean reward;
    private AdContent companion;
    private AdResponseError error;
    private String advertiser;
    /** Time before the close control shows, in ms. */
    private long closeDelay;

    public String getRequestId() {
        return requestId;
    }

    public int getAdType() {
        return adType;
    }

    public String getContentType() {
        return contentType;
    }

    @Nullable
    public String getMarkup() {
        return markup;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSecondaryAdCount() {
        return secondaryAdCount;
    }

    public String getReportInfo() {
        return reportInfo;
    }

    @NonNull
    public List<String> getViewTrackingUrls() {
        return viewTrackingUrls != null ? viewTrackingUrls : Collections.emptyList();
    }

    @NonNull
    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls != null ? clickTrackingUrls : Collections.emptyList();
    }

    /** The companion's click-tracking URLs, empty without a companion. */
    @NonNull
    public List<String> getClickPayload() {
        return companion != null ? companion.getClickTrackingUrls() : Collections.emptyList();
    }

    public boolean isMarginSet() {
        return margin != null;
    }

    public int getMargin() {
        return margin != null ? margin : 0;
    }

    public int getCloseButtonSize() {
        return closeButtonSize;
    }

    public int getCloseProgressVisibility() {
        return showCloseProgress ? View.VISIBLE : View.GONE;
    }

    public String getClipboardText() {
        return clipboardText;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public int getCardMargin() {
        return cardMargin;
    }

    public long getCountdownDuration() {
        return countdownDuration;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public boolean hasReward() {
        return reward;
    }

    @Nullable
    public AdContent getCompanion() {
        return companion;
    }

    @Nullable
    public AdResponseError getError() {
        return error;
    }

    /** A response is usable for an ad of adType when it has no error and is of that type. */
    public boolean supportsAdType(int adType) {
        return error == null && this.adType == adType;
    }

    public boolean isValidFor(int adType) {
        return supportsAdType(adType) && markup != null;
    }

    @NonNull
    public String getAdvertiser() {
        return advertiser != null ? advertiser : "";
    }

    public long getCloseDelay() {
        return closeDelay;
    }
}
