package dortanex.tech.dsp.unfiled;

/**
 * The app's callbacks for an ad, called on the UI thread.
 */
public interface VideoAdListener {
    void onAdLoaded();

    void onAdLoadFailed(Throwable error, RequestInfo requestInfo);

    void onAdShown();

    void onAdShowFailed(Throwable error);

    void onAdClicked();

    void onAdClosed();

    void onVideoStarted();

    void onVideoCompleted();
}
