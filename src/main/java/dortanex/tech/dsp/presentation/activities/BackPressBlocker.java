/*
 * Back-press callback that, while enabled, consumes every back press and does nothing with it; the
 * enabled state is given to the superclass at construction.
 */
package dortanex.tech.dsp.presentation.activities;

import androidx.activity.OnBackPressedCallback;

public final class BackPressBlocker extends OnBackPressedCallback {
    final FullscreenAdActivity fullscreenActivity;

    public BackPressBlocker(
        FullscreenAdActivity fullscreenActivity,
        boolean enabled
    ) {
        super(enabled);
        this.fullscreenActivity = fullscreenActivity;
    }

    @Override
    public void handleOnBackPressed() {
        // Consumes the back press without any action
    }
}
