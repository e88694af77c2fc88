/*
 * Exercises RewardedAd and RewardedAdActivity under Robolectric against a local AdServer: loading,
 * showing, progress text, the sound toggle, clicks, completion and reward, the companion view,
 * early closing with its dialog and countdown, errors while showing, and load failures. No page
 * script runs here, so tests call the ad's reportLoad, reportProgress, reportComplete and
 * reportError directly, as the player page would. They check the JavaScript the screen sends
 * through the WebView's last loaded URL. Recorder appends callback names to calls, and waitFor
 * polls until an expected entry or server hit appears.
 */
package dortanex.tech.dsp.presentation.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import adserver.AdServer;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.dsp.unfiled.RewardedAdListener;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    /**
     * A thread-safe list, so waitFor can read it while callbacks add to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private AdServer server;
    private Activity app;
    /**
     * Replaced by each fetch; the last test reuses the final instance for its null-view case.
     */
    private RewardedAd ad;
    private ActivityController<RewardedAdActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start(0);
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fetch(String unit) {
        ad = new RewardedAd(new AdConfig(unit, server.url(), "", "", false), app);
        ad.setListener(new Recorder());
        ad.fetchAd(app);
    }

    /** Fetches the rewarded unit, plays the page's reportLoad and opens the screen the ad starts. */
    private RewardedAdActivity show(AdContent content) {
        fetch("rewarded");
        // Waits for the server's answer before any optional replacement of the content.
        waitFor(() -> ad.getAdResponse() != null);
        // A given AdContent replaces the served response, for example with a video that has no
        // companion.
        if (content != null) ad.setVideoAdResponse(content);
        ad.reportLoad();
        waitFor(() -> calls.contains("loaded"));
        ad.showAd(app);
        // Only create at first, so the startVideo call made during creation can be checked before
        // start, resume and visible.
        controller = Robolectric.buildActivity(RewardedAdActivity.class, shadowOf(app).getNextStartedActivity()).create();
        assertEquals("javascript:startVideo();", lastJs(controller.get()));
        return controller.start().resume().visible().get();
    }

    private static String lastJs(Activity activity) {
        // After JavaScript calls, the last loaded URL is the latest javascript: command.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static int soundColor(Activity activity) {
        View button = activity.findViewById(R.id.sound_button);
        // The sound button's state shows only as the colour of its GradientDrawable background.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    private void waitFor(BooleanSupplier done) {
        // Up to 300 rounds, each of 10 ms looper time plus 10 ms real sleep. On failure, the
        // message lists the callbacks and hits seen so far.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(calls + " " + server.hits(), done.getAsBoolean());
    }

    private void waitForHit(String path) {
        // An exact match on method, path and full query.
        waitFor(() -> server.hits().contains("GET " + path));
    }

    @Test
    public void showsPlaysRewardsAndShowsTheCompanion() {
        RewardedAdActivity screen = show(null);
        // The ad's own view loaded the player page as data, and that page mentions DortanexSDK,
        // the name of the bridge.
        assertTrue(shadowOf((WebView) ad.view.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("DortanexSDK"));
        waitForHit("/track/view?ad=rew-1");

        // 2.4 s of 10 s played leaves 7.6 s, and the text shows 7 seconds, so the remainder is
        // rounded down.
        ad.reportProgress(2.4f, 10f);
        assertEquals("Осталось 7 секунд", ((TextView) screen.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remaning_time_layout).getVisibility());

        // The first press mutes with setVolume(0.0) and changes the colour; the second restores
        // volume 1.0 and the other colour.
        screen.findViewById(R.id.sound_button).performClick();
        assertEquals("javascript:setVolume(0.0);", lastJs(screen));
        assertEquals(0xFF757575, soundColor(screen));
        screen.findViewById(R.id.sound_button).performClick();
        assertEquals("javascript:setVolume(1.0);", lastJs(screen));
        assertEquals(0xFF2E7D32, soundColor(screen));

        WebView player = screen.findViewById(R.id.webview);
        assertTrue(shadowOf(player).getWebViewClient().shouldOverrideUrlLoading(player, "https://advertiser.example/v"));
        assertEquals("https://advertiser.example/v", shadowOf(screen).getNextStartedActivity().getDataString());
        waitForHit("/track/click?ad=rew-1");
        waitFor(() -> calls.contains("clicked"));

        // On completion, onVideoCompleted comes before onUserRewarded. The companion then replaces
        // the player, and its view and clicks are tracked separately.
        ad.reportComplete();
        waitFor(() -> calls.contains("rewarded"));
        assertTrue(calls.indexOf("completed") < calls.indexOf("rewarded"));
        WebView companion = screen.findViewById(R.id.companion);
        assertEquals(View.VISIBLE, companion.getVisibility());
        assertEquals(View.GONE, player.getVisibility());
        waitForHit("/track/companion-view?ad=rew-1");
        shadowOf(companion).getWebViewClient().shouldOverrideUrlLoading(companion, "https://advertiser.example/c");
        waitForHit("/track/companion-click?ad=rew-1");

        // After the reward, closeAd closes at once without a dialog.
        screen.closeAd();
        waitFor(() -> calls.contains("closed"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void completionWithoutCompanionCloses() {
        // This response has no companion, so completion closes the screen by itself.
        RewardedAdActivity screen = show(new Gson().fromJson("{adType:3,markup:'v.mp4'}", AdContent.class));
        assertTrue("no reward: close enabled", screen.findViewById(R.id.close_button).hasOnClickListeners());
        ad.reportComplete();
        waitFor(() -> calls.contains("closed"));
        assertTrue(calls.contains("rewarded"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingEarlyAsksThenCountsDown() {
        RewardedAdActivity screen = show(null);
        // Closing before completion pauses the video and asks first. The positive button resumes
        // with no countdown; the negative one starts a countdown.
        screen.closeAd();
        assertEquals("javascript:pauseVideo();", lastJs(screen));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:resumeVideo();", lastJs(screen));
        assertFalse(screen.isCountdownRunning());

        screen.closeAd();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isCountdownRunning());
        // A pause and resume during the countdown resumes the video. After 4000 ms of looper time
        // the screen is still open, and it finishes later during waitFor.
        controller.pause().resume();
        assertEquals("javascript:resumeVideo();", lastJs(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(screen.isFinishing());
        waitFor(() -> calls.contains("closed"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorWhileShowingFailsTheShowAndCloses() {
        RewardedAdActivity screen = show(null);
        // An error while showing fails the show with its message, sends a show_failed report with
        // the error URL-encoded, and finishes the screen.
        ad.reportError("decode failed");
        waitFor(() -> calls.contains("showFailed decode failed"));
        waitForHit("/report/show_failed?requestId=rew-1&info=&error=decode%20failed");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadFailuresReachTheApp() {
        fetch("error");
        waitFor(() -> calls.contains("loadFailed No ads for this unit"));
        // Asking for the interstitial unit as a rewarded ad fails with a wrong-type message.
        fetch("interstitial");
        waitFor(() -> calls.contains("loadFailed Incorrect unitID! UnitID is setup for different ad type."));
        fetch("empty");
        waitFor(() -> calls.contains("loadFailed Error receiving a response."));

        // With no view, the fetch fails with "view == null" before any request, so only the three
        // earlier fetches sent a POST.
        ad.setView(null);
        ad.fetchAd(app);
        waitFor(() -> calls.contains("loadFailed view == null"));
        assertEquals(3, server.hits().stream().filter(hit -> hit.startsWith("POST")).count());
    }

    /**
     * Unlike the interstitial test's listener, load failures are added to calls together with
     * their messages.
     */
    private class Recorder extends RecordingListener implements RewardedAdListener {
        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdLoadFailed(Throwable error, RequestInfo info) { calls.add("loadFailed " + error.getMessage()); }
        @Override public void onAdShowFailed(Throwable error) { calls.add("showFailed " + error.getMessage()); }
        @Override public void onAdClicked() { calls.add("clicked"); }
        @Override public void onAdClosed() { calls.add("closed"); }
        @Override public void onVideoCompleted() { calls.add("completed"); }
        @Override public void onUserRewarded() { calls.add("rewarded"); }
    }
}
