package dortanex.tech.dsp.unfiled;

import androidx.annotation.NonNull;

/**
 * What the app sets up for one ad: its ad unit, the ad server's address, and what the ad screen
 * shows about the publisher.
 */
public final class AdConfig {
    @NonNull
    public final String adUnit;
    /** The ad server's address, for example "http://127.0.0.1:8080"; requests and reports go there. */
    @NonNull
    public final String serverUrl;
    /** Shown as "Ad by ..." in the informer; empty hides the informer. */
    @NonNull
    public final String cabinetName;
    @NonNull
    public final String publisherUrl;
    /** Shows the debug button with its menu on the ad screen. */
    public final boolean isDebugMode;

    public AdConfig(@NonNull String adUnit, @NonNull String serverUrl, @NonNull String cabinetName,
                    @NonNull String publisherUrl, boolean isDebugMode) {
        this.adUnit = adUnit;
        this.serverUrl = serverUrl;
        this.cabinetName = cabinetName;
        this.publisherUrl = publisherUrl;
        this.isDebugMode = isDebugMode;
    }
}
