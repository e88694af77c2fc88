package app.video;

import android.app.Activity;

import core.AdContext;
import core.AdParams;

/**
 * The AdContext of an ad that has the whole screen of its activity: the video fills the screen,
 * and closing the ad finishes the activity. A rewarded ad becomes skippable later.
 */
public class FullscreenAdContext extends AdContext {

    private final boolean rewarded;

    public FullscreenAdContext(Activity activity, AdParams adParams, boolean rewarded) {
        super(activity, adParams);
        this.rewarded = rewarded;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    @Override
    public int getScaleMode() {
        return SCALE_FILL;
    }

    @Override
    public void finish() {
        getActivity().finish();
    }
}
