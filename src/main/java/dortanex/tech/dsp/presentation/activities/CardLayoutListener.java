/*
 * Sizes the ad's card on the first layout pass in which calc_container has a measured size,
 * keeping the creative's aspect ratio and never enlarging it past its own size.
 */
package dortanex.tech.dsp.presentation.activities;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import dortanex.tech.dsp.unfiled.AdContent;
import util.AdUtils;

/**
 * Once calc_container has its size, gives the card the creative's size, shrunk to fit the
 * container with its aspect ratio kept; a creative without a size fills the container.
 */
final class CardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FullscreenAdActivity activity;
    private final LinearLayout calcContainer;
    private final AdContent adContent;
    private final float density;
    private final CardView cardView;

    CardLayoutListener(FullscreenAdActivity activity, LinearLayout calcContainer, AdContent adContent,
                       float density, CardView cardView) {
        this.activity = activity;
        this.calcContainer = calcContainer;
        this.adContent = adContent;
        this.density = density;
        this.cardView = cardView;
    }

    @Override
    public void onGlobalLayout() {
        int containerWidth = calcContainer.getWidth();
        int containerHeight = calcContainer.getHeight();
        // Passes before the container is measured give 0, and the listener stays registered for a
        // later pass; a finishing activity is left alone.
        if (containerWidth == 0 || containerHeight == 0 || activity.isFinishing()) return;
        // Removing the listener first keeps the size from being set again by the layout that
        // setLayoutParams triggers.
        calcContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        int width = AdUtils.dpToPx(adContent.getWidth(), density);
        int height = AdUtils.dpToPx(adContent.getHeight(), density);
        // A creative with no size, 0 or less after conversion, takes the container's full size.
        if (width <= 0 || height <= 0) {
            params.width = containerWidth;
            params.height = containerHeight;
        } else {
            // The cap at 1 keeps small creatives at their size. A 1280x1920 px creative in a
            // 1080x1920 container gives min(1, 0.84375, 1) = 0.84375, so 1080x1620; a 960x1440
            // creative gives scale 1 and stays as it is.
            float scale = Math.min(1f, Math.min((float) containerWidth / width, (float) containerHeight / height));
            params.width = Math.round(width * scale);
            params.height = Math.round(height * scale);
        }
        cardView.setLayoutParams(params);
    }
}
