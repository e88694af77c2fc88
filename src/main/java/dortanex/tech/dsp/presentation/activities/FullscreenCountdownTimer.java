/*
 * Countdown that, when it finishes, shows the given layout on the UI thread and, if no close
 * attempts have been counted yet, lets the activity's randomChoice set whether closing is enabled.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import dortanex.tech.dsp.unfiled.CountdownTimer;

public final class FullscreenCountdownTimer extends CountdownTimer {
    final FullscreenAdActivity activity;

    private void showTimerLayout(ConstraintLayout layout) {
        layout.setVisibility(View.VISIBLE);

        // Once one or more close attempts have been counted, the close-enabled setting is left as
        // it is.
        if (FullscreenAdActivity.getCloseAttemptsOf(activity) == 0) {
            FullscreenAdActivity.setCloseEnabledFor(activity, activity.randomChoice());
        }
    }

    final ConstraintLayout layout;

    public FullscreenCountdownTimer(
        FullscreenAdActivity activity,
        long millisInFuture,
        int countDownInterval,
        ConstraintLayout layout
    ) {
        super(millisInFuture, countDownInterval);

        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(
            () -> showTimerLayout(layout)
        );
    }
}
