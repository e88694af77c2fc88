package core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.video.Logger;

import errors.ErrorCode;

/**
 * Where a video ad runs: the app's activity, the ad's params, how the video is scaled, and a
 * main-thread handler. The presenter tells the app what the ad did through the on* callbacks,
 * which do nothing here; the app overrides the ones it needs.
 */
public abstract class AdContext {

    /**
     * The whole video shows, with bars where the ratios differ.
     */
    public static final int SCALE_FIT = 0;
    /**
     * The video covers the view, cut where the ratios differ.
     */
    public static final int SCALE_FILL = 1;

    private final Activity activity;
    private final AdParams adParams;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected AdContext(Activity activity, AdParams adParams) {
        this.activity = activity;
        this.adParams = adParams;
    }

    public Activity getActivity() {
        return activity;
    }

    public AdParams getAdParams() {
        return adParams;
    }

    public int getScaleMode() {
        return SCALE_FIT;
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    public void onAdError(ErrorCode code) {
        Logger.error("AdContext", code.name());
    }

    public void onLoaded() {
    }

    public void onPrepared() {
    }

    public void onClicked() {
    }

    public void onClosing() {
    }

    public void onSkipped() {
    }

    public void onRestarted() {
    }

    public void onCompleted() {
    }

    /**
     * exposure is the shown part of the player's view, from 0 to 1; reason is one of
     * PlayerStateTracker's REASON_ values.
     */
    public void onExposureChanged(float exposure, int reason) {
    }

    /**
     * Closes what shows the ad, once it is done.
     */
    public void finish() {
    }
}
