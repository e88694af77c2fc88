/*
 * Runs a rewarded video ad whose content and layout arrive in a RewardedAdDataEvent for its ad id; until
 * then adData is null. On creation it registers on the EventBus and posts an AdActivityCreatedEvent
 * there, and it unregisters before destruction. When the video finishes, onVideoFinished shows the
 * companion web view once if the content has one and otherwise closes; finishAd posts an AdClosedEvent
 * and finishes. Closing early asks for confirmation, and confirming starts the inherited countdown
 * instead of closing at once.
 */
package dortanex.tech.dsp.presentation.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;

public class RewardedAdActivity
    extends VideoAdActivity {

    /**
     * Set only by onSetViewEvent; both content getters return it.
     */
    private AdContent adData;

    /**
     * Set on the first onVideoFinished call with content, which lets closeAd close at once and keeps
     * the companion from being shown twice.
     */
    private boolean videoFinished = false;

    @Override
    public void finishAd() {
        super.finishAd();

        // The close event is posted after the superclass has cancelled the timer and set the
        // progress.
        EventBus.getDefault().post(
            new AdClosedEvent(getAdId()));

        finish();
    }

    @Override
    public boolean handleUrlLoading(
        WebView view,
        String url
    ) {
        // The click event carries the current content, which is null if none has arrived yet.
        EventBus.getDefault().post(
            new TrackClickEvent(getAdId(), getFallbackAdContent())
        );

        return super.handleUrlLoading(view, url);
    }

    @Override
    public void onVideoFinished() {
        AdContent data = getFallbackAdContent();

        if (!videoFinished && data != null) {
            videoFinished = true;

            // Switches to the companion view when one is available, else closes
            if(data.getCompanion() != null
                && data.getCompanion().getMarkup() != null) {
                findViewById(R.id.companion).setVisibility(View.VISIBLE);
                findViewById(R.id.webview).setVisibility(View.GONE);

                EventBus.getDefault().post(
                    new TrackCompanionViewEvent(
                        getAdId(),
                        data.getCompanion().getViewTrackingUrls()
                    )
                );
            } else {
                finishAd();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        EventBus.getDefault().post(new AdActivityCreatedEvent(getAdId()));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void onSetViewEvent(RewardedAdDataEvent event) {
        if (event.uuid.equals(getAdId())) {
            adData = event.adContent;

            // The layout must be set first, because every findViewById below and in setupView
            // reads from it.
            setContentView(event.view);

            setAdConfig(event.adConfig);

            setupDebugButton();

            setCloseProgressVisibility(View.GONE);

            setupInformer();

            float density = getResources()
                .getDisplayMetrics()
                .density;

            WebView companionView = findViewById(R.id.companion);
            // The companion gets its own client and stays hidden until onVideoFinished shows it.
            companionView.setWebViewClient(createCompanionWebViewClient());
            companionView.setVisibility(View.GONE);

            setupView(density);
            // The video starts after setupView, while the web view is visible, so loadJs passes
            // the call on.
            startVideo();
        }
    }

    @Override
    public boolean randomChoice() {
        // Needs adData to be set by a RewardedAdDataEvent; content without a reward always gives true,
        // otherwise the superclass decides.
        if (!adData.hasReward()) {
            return true;
        }

        return super.randomChoice();
    }

    public BaseWebViewClient createCompanionWebViewClient() {
        return new RewardedWebViewClient(this);
    }

    @Override
    public void closeAd() {
        if (videoFinished) {
            finishAd();
        } else {
            // A close request during the countdown is ignored.
            if (isCountdownRunning()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Закрыть видео");
            builder.setMessage("Вы уверены? Вознаграждение \nбудет отменено.");
            builder.setPositiveButton("Продолжить", this::onContinueWatching);
            builder.setNegativeButton("Закрыть", this::onCloseVideoConfirmed);
            builder.setOnCancelListener(this::onCancelClose);

            // The video stays paused while the dialog is open; every way out of the dialog resumes
            // it.
            pauseVideo();

            builder.show();
        }
    }

    private void onCloseVideoConfirmed(
        DialogInterface dialog,
        int id) {

        dialog.dismiss();
        resumeVideo();
        // Confirming starts the close countdown instead of closing; with a zero duration,
        // startCountdown calls finishAd at once.
        startCountdown();
    }

    private void onContinueWatching(
        DialogInterface dialog,
        int which) {

        dialog.dismiss();
        resumeVideo();
    }

    private void onCancelClose(DialogInterface dialog) {
        resumeVideo();
    }

    @Nullable
    @Override
    public AdContent getAdContent() {
        return adData;
    }

    @Nullable
    @Override
    public AdContent getFallbackAdContent() {
        return adData;
    }
}
