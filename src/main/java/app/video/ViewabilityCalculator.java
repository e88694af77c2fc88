package app.video;

import android.graphics.Rect;
import android.view.View;

/**
 * Measures how much of a view shows on screen.
 */
public final class ViewabilityCalculator {

    private ViewabilityCalculator() {
    }

    /**
     * A view that is missing, not shown or of no size measures 0.
     */
    public static Measurement measure(View view) {
        Rect visible = new Rect();
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || !view.getGlobalVisibleRect(visible)) {
            return new Measurement(0);
        }
        return new Measurement((float) visible.width() * visible.height() / (view.getWidth() * view.getHeight()));
    }

    /**
     * visibleFraction is the visible part of the view's area, from 0 to 1.
     */
    public record Measurement(float visibleFraction) {
    }
}
