/*
 * Gives every VideoAdListener callback an empty body, so a test listener overrides only the
 * callbacks it records; RewardedAdTest's Recorder also adds RewardedAdListener's callback.
 */
package dortanex.tech.dsp.presentation.ads;

import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.dsp.unfiled.VideoAdListener;

/** An app listener for tests that override what they check. */
class RecordingListener implements VideoAdListener {
    @Override public void onAdLoaded() { }
    @Override public void onAdLoadFailed(Throwable error, RequestInfo requestInfo) { }
    @Override public void onAdShown() { }
    @Override public void onAdShowFailed(Throwable error) { }
    @Override public void onAdClicked() { }
    @Override public void onAdClosed() { }
    @Override public void onVideoStarted() { }
    @Override public void onVideoCompleted() { }
}
