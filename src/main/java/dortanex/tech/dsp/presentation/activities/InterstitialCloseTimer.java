/*
 * Countdown for an interstitial ad's close control. When the timer finishes, it moves to the UI
 * thread, makes the close layout visible and only then sets the close button to call
 * closeInterstitial on the activity, so the button has no listener from this class before that.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import dortanex.tech.dsp.unfiled.CountdownTimer;

public final class InterstitialCloseTimer extends CountdownTimer {
    final InterstitialAdActivity activity;
    final ConstraintLayout closeLayout;
    final Button closeButton;

    private void showCloseButton(ConstraintLayout layout, Button button) {
        layout.setVisibility(View.VISIBLE);
        button.setOnClickListener(this::onCloseButtonClick);
    }

    private void onCloseButtonClick(View v) {
        activity.closeInterstitial();
    }

    public InterstitialCloseTimer(
        InterstitialAdActivity activity,
        long millisInFuture,
        int countDownInterval,
        ConstraintLayout closeLayout,
        Button closeButton
    ) {
        super(millisInFuture, countDownInterval);

        this.activity = activity;
        this.closeLayout = closeLayout;
        this.closeButton = closeButton;
    }

    @Override
    public void onFinish() {
        // The view changes are posted to the UI thread through runOnUiThread instead of running in
        // onFinish directly.
        activity.runOnUiThread(
            () -> showCloseButton(closeLayout, closeButton)
        );
    }
}
