package state;

import android.app.Activity;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.player.VideoAdPresenter;

import android.view.Surface;

import app.video.ViewabilityCalculator;

import core.AdContext;

import util.JsLoader;

/**
 * The player's view in the ad's container: the video surface, sized by the video's size and the
 * scale mode, the time left, a mute button, and a skip button once the ad is skippable. A tap on
 * the video is the ad's click. It keeps the ad's web view to show the end card in.
 */
public class PlayerStateTracker implements SurfaceHolder.Callback, View.OnLayoutChangeListener {

    /**
     * onExposureChanged's reasons: the view was laid out anew, or it stopped showing the ad.
     */
    public static final int REASON_LAYOUT = 0;
    public static final int REASON_STOPPED = 1;

    private final VideoAdPresenter presenter;
    private final Listener listener;

    private FrameLayout view;
    private SurfaceView surfaceView;
    private TextView timeLeft;
    private Button muteButton;
    private Button skipButton;
    private WebView webView;
    private Surface surface;

    private boolean muted;
    private int videoWidth;
    private int videoHeight;
    private int scaleMode;
    private float exposure = -1;

    public PlayerStateTracker(VideoAdPresenter presenter, Listener listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    public void attach(FrameLayout container, Activity activity, WebView webView) {
        this.webView = webView;
        view = new FrameLayout(activity);
        view.setOnClickListener(v -> presenter.handleClick(null, null));
        view.addOnLayoutChangeListener(this);

        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(this);
        view.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        timeLeft = new TextView(activity);
        view.addView(timeLeft, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        muteButton = addButton(activity, Gravity.BOTTOM | Gravity.START);
        muteButton.setOnClickListener(v -> {
            muted = !muted;
            presenter.setMuted(muted);
            showMuted();
        });
        showMuted();

        skipButton = addButton(activity, Gravity.TOP | Gravity.END);
        skipButton.setText("Skip");
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(v -> presenter.replay());

        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private Button addButton(Activity activity, int gravity) {
        Button button = new Button(activity);
        view.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private void showMuted() {
        muteButton.setText(muted ? "Unmute" : "Mute");
    }

    public View getView() {
        return view;
    }

    public boolean isMuted() {
        return muted;
    }

    public Surface getSurface() {
        return surface;
    }

    public boolean hasSurface() {
        return surface != null && surface.isValid();
    }

    public void setVideoSize(int width, int height, int scaleMode) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.scaleMode = scaleMode;
        fitSurface();
    }

    /**
     * SCALE_FIT shows the whole video inside the view, SCALE_FILL covers the view with it.
     */
    private void fitSurface() {
        if (view == null || videoWidth <= 0 || videoHeight <= 0 || view.getWidth() == 0) return;
        float widthScale = (float) view.getWidth() / videoWidth;
        float heightScale = (float) view.getHeight() / videoHeight;
        float scale = scaleMode == AdContext.SCALE_FILL ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        int width = Math.round(videoWidth * scale);
        int height = Math.round(videoHeight * scale);
        // Only a change is applied, as each applied size lays the view out again.
        if (params.width == width && params.height == height) return;
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    public void setDuration(int duration) {
        updateProgress(duration);
    }

    /**
     * left is in ms and shows in whole seconds, rounded up.
     */
    public void updateProgress(int left) {
        if (timeLeft != null) timeLeft.setText(String.valueOf((Math.max(left, 0) + 999) / 1000));
    }

    public void notifySkippable() {
        if (skipButton != null) skipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the end card's script in the ad's page and shows the page over the video. A script that
     * has not been preloaded is fetched by the page itself.
     */
    public void loadJs(String url) {
        if (webView == null) return;
        String script = JsLoader.get(url, webView.getContext());
        if (script == null) {
            script = "var s = document.createElement('script'); s.src = '" + url + "'; document.body.appendChild(s);";
        }
        webView.evaluateJavascript(script, null);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops following the view and reports that it no longer shows the ad.
     */
    public void stop() {
        if (view == null) return;
        view.removeOnLayoutChangeListener(this);
        surfaceView.getHolder().removeCallback(this);
        listener.onExposureChanged(0, REASON_STOPPED);
    }

    /**
     * Takes the view out of its container and forgets the ad's state.
     */
    public void reset() {
        if (view != null && view.getParent() instanceof ViewGroup parent) parent.removeView(view);
        view = null;
        webView = null;
        surface = null;
        muted = false;
        exposure = -1;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fitSurface();
        float visible = ViewabilityCalculator.measure(view).visibleFraction();
        if (visible == exposure) return;
        exposure = visible;
        listener.onExposureChanged(visible, REASON_LAYOUT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        listener.onSurfaceReady(surface);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    public interface Listener {
        void onSurfaceReady(Surface surface);

        void onExposureChanged(float exposure, int reason);
    }
}
