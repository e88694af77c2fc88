/*
 * Plays a video ad in a web view on a fullscreen ad screen. setupView lays the ad out from its
 * content, and playback, volume and speed reach the page as javascript: URLs sent through loadJs,
 * which drops them while the web view is hidden. startCountdown starts a VideoProgressTimer that
 * updates the close progress and calls finishAd when it ends; finishAd cancels that timer and sets the
 * progress to 100. Finish, progress and show-fail events count only when their ad id matches, and
 * a finish hides the sound and remaining-time controls before onVideoFinished. onResume and onPause
 * resume or pause both the timer and the video.
 */
package dortanex.tech.dsp.presentation.activities;

import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;

import java.text.MessageFormat;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;
import dortanex.tech.dsp.unfiled.CountdownTimer;

public abstract class VideoAdActivity extends FullscreenAdActivity {

    /**
     * Volume while sound is on; the sound button toggles by subtracting the current volume from
     * this value.
     */
    private static final float MAX_VOLUME = 1.0f;

    /**
     * Set once by startCountdown and never cleared, so having a timer at all means a countdown has
     * begun, even if it was cancelled later.
     */
    @Nullable
    private CountdownTimer progressTimer;

    /**
     * Last volume sent to the page; it starts at full and changes only through setVolume.
     */
    public float volume = MAX_VOLUME;

    public void setupView(float density) {
        AdContent data = getFallbackAdContent();
        WebView webView = findViewById(R.id.webview);
        webView.setWebViewClient(createWebViewClient());

        ConstraintLayout remainingTimeLayout = findViewById(R.id.remaning_time_layout);
        // Stays hidden until the first matching progress event makes it visible.
        remainingTimeLayout.setVisibility(View.GONE);

        // Without ad content, only the web view client and the sound button are set up.
        if (data != null) {
            layoutAd(data, density);

            setCloseProgressVisibility(data.getCloseProgressVisibility());

            setupSizes(data, density);

            copyToClipboard(data.getClipboardText());

            // A fullscreen ad with no card margin gets square corners.
            if (data.isFullscreen()
                && data.getCardMargin() == 0) {

                setCardRadius(0.0f);
            }

            startCloseCountdown(data.getCloseDelay());
        }
        findViewById(R.id.sound_button).setOnClickListener(this::onSoundClick);
    }

    public boolean handleUrlLoading(
        WebView view,
        String url
    ) {
        // Close is requested before the URL is handed on; the boolean from AdUtils.openUrl
        // becomes this method's result.
        onCloseRequested();
        return util.AdUtils.openUrl(this, url);
    }

    @Override
    public BaseWebViewClient createWebViewClient() {
        return new VideoWebViewClient(this);
    }

    public void setPlaybackRate(double playbackRate) {
        loadJs("javascript:setPlaybackRate(" + playbackRate + ");");
    }

    public void setVolume(float volume) {
        Button soundButton = findViewById(R.id.sound_button);

        this.volume = volume;
        loadJs("javascript:setVolume(" + this.volume + ");");

        // The icon switches at 0.1, so 1.0 shows sound on and 0.0 shows sound off.
        soundButton.setBackground(
            ContextCompat.getDrawable(
                this,
                volume > 0.1f
                    ? R.drawable.ic_action_sound_on
                    : R.drawable.ic_action_sound_off
            )
        );
    }

    // Runs the script only while the ad web view is shown
    private void loadJs(String script) {
        WebView webView = findViewById(R.id.webview);
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.loadUrl(script);
        }
    }

    public void pauseVideo() {
        loadJs("javascript:pauseVideo();");
    }

    public void resumeVideo() {
        loadJs("javascript:resumeVideo();");
    }

    public void startVideo() {
        loadJs("javascript:startVideo();");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (progressTimer != null) {
            progressTimer.resume();
        }

        resumeVideo();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (progressTimer != null) {
            progressTimer.pause();
        }

        pauseVideo();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AdContent data = getFallbackAdContent();
        if (data == null) {
            return;
        }
        // Runs the layout again with the current density after the configuration changes; nothing
        // happens before content exists.
        layoutAd(data, getResources().getDisplayMetrics().density);
    }

    public boolean isCountdownRunning() {
        // True from the first time startCountdown builds a timer, and still true after finishAd has
        // cancelled it.
        return progressTimer != null;
    }

    public void startCountdown() {
        // Keeps a second call from starting another timer.
        if (progressTimer != null) {
            return;
        }

        AdContent data = getFallbackAdContent();
        // Missing content counts as zero and goes straight to finishAd; a positive value also proves
        // that data is non-null below.
        long countdown = data != null ? data.getCountdownDuration() : 0;

        if (countdown > 0) {
            setCloseProgressVisibility(View.VISIBLE);

            findViewById(R.id.close_container)
                .setBackground(ContextCompat.getDrawable(this,
                    R.drawable.close_background));

            setPlaybackRate(data.getPlaybackRate());

            // The timer runs over the content's countdown duration with an interval of 1 and
            // reports progress for the same content.
            progressTimer = new VideoProgressTimer(
                this, countdown, 1, data
            );

            progressTimer.start();
        } else {
            // finishAd can be overridden, so in RewardedAdActivity a zero countdown closes the
            // screen at once.
            finishAd();
        }
    }

    /**
     * Runs after a matching finish event; here it only calls finishAd, and subclasses replace it.
     */
    public void onVideoFinished() {
        finishAd();
    }

    @Override
    public void finishAd() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // The close progress ends at 100 whether or not a timer ran.
        setCloseProgress(100);
    }

    @Subscribe
    public void onFinishEvent(VideoCompleteEvent data) {
        // On a match, the controls are hidden before onVideoFinished runs.
        if (data.uuid.equals(getAdId())) {
            hideControls();
            onVideoFinished();
        }
    }

    @Subscribe
    public void onProgressEvent(VideoProgressEvent data) {

        if (data.uuid.equals(getAdId())) {

            ConstraintLayout remainingTimeLayout = findViewById(R.id.remaning_time_layout);

            if(remainingTimeLayout.getVisibility() != View.VISIBLE) {
                remainingTimeLayout.setVisibility(View.VISIBLE);
            }

            // The cast drops any fraction, so a gap of 17.3 shows 17 seconds.
            int remainingSeconds = (int) (data.duration - data.position);

            TextView progressText = findViewById(R.id.progress_text);
            String message = MessageFormat.format("Осталось {0} секунд",  remainingSeconds);
            if(progressText.getText() != message) {
                progressText.setText(message);
                // Once the count reaches zero or less, the sound and remaining-time controls are
                // hidden.
                if (remainingSeconds <= 0) {
                    hideControls();
                }
            }
        }
    }

    @Subscribe
    public void onShowFailEvent(VideoShowFailedEvent data) {
        if (data.uuid.equals(getAdId())) {
            // A failed show for this ad goes straight to finishAd.
            finishAd();
        }
    }

    private void onSoundClick(View v) {
        // A volume of 1.0 becomes 0.0 and back; a volume of 0.3 set elsewhere would become 0.7.
        this.setVolume(MAX_VOLUME - this.volume);
    }

    /**
     * Both finish and progress events call this, so it may run many times; each view is set to
     * GONE only if it is not already gone.
     */
    public void hideControls() {
        View soundLayout = findViewById(R.id.sound_layout);
        if (soundLayout.getVisibility() != View.GONE) {
            soundLayout.setVisibility(View.GONE);
        }
        View remainingTimeLayout = findViewById(R.id.remaning_time_layout);
        if (remainingTimeLayout.getVisibility() != View.GONE) {
            remainingTimeLayout.setVisibility(View.GONE);
        }
    }
}
