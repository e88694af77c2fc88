/*
 * Countdown that drives a video ad's close progress: each tick posts the percentage of time left
 * to the UI thread, and the finish posts a call to the activity's finishAd, which subclasses may
 * override.
 */
package dortanex.tech.dsp.presentation.activities;

import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.CountdownTimer;

public final class VideoProgressTimer
    extends CountdownTimer {
    final VideoAdActivity activity;

    final AdContent adData;

    public VideoProgressTimer(
        VideoAdActivity activity,
        long millisInFuture,
        int countDownInterval, AdContent adData
    ) {
        super(millisInFuture, countDownInterval);

        this.activity = activity;
        this.adData = adData;
    }

    private void closeAdOnUiThread() {
        activity.finishAd();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.runOnUiThread(() -> updateProgress(millisUntilFinished, adData));
    }

    private void updateProgress(long millisUntilFinished, AdContent data) {
        // For example, a duration of 5000 with 1250 left gives 1250*100/5000 = 25; startCountdown
        // only builds this timer when the duration is above zero.
        float progress = (float) (millisUntilFinished * 100)
            / data.getCountdownDuration();

        activity.setCloseProgress((int) progress);
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(this::closeAdOnUiThread);
    }
}
