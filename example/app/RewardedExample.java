/*
 * Drives a rewarded ad end to end under Robolectric against the local AdServer. The listener calls
 * showAd from onAdLoaded, so once fetchAd has a response and the page's reportLoad is played, the
 * host activity starts the intent that is then used to build RewardedAdActivity. The player page's
 * bridge calls and link taps are made here directly on the ad and on the web views' clients. Each
 * step prints what the app saw, and the run ends with the requests the server received.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.presentation.ads.RewardedAd;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.dsp.unfiled.RewardedAdListener;

/**
 * The app's part for a rewarded ad against the stand-in ad server (unit "rewarded"). WebViews run
 * no page under Robolectric, so the player page's bridge calls (reportLoad, reportVideoStarted,
 * reportProgress, reportComplete) and the companion's click are played here as the page would.
 * Run: mvn -B -q test -Dtest=RewardedExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedExample {

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(0);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedAd ad = new RewardedAd(new AdConfig("rewarded", server.url(), "Example", "https://publisher.example", false), app);
        ad.setListener(new RewardedAdListener() {
            // showAd runs only from onAdLoaded, so the screen's intent appears once the ad reports
            // loaded; the wait after reportLoad depends on that.
            @Override public void onAdLoaded() { say("onAdLoaded"); ad.showAd(app); }
            @Override public void onAdLoadFailed(Throwable error, RequestInfo info) { say("onAdLoadFailed: " + error.getMessage()); }
            @Override public void onAdShown() { say("onAdShown"); }
            @Override public void onAdShowFailed(Throwable error) { say("onAdShowFailed: " + error.getMessage()); }
            @Override public void onAdClicked() { say("onAdClicked"); }
            @Override public void onAdClosed() { say("onAdClosed"); }
            @Override public void onVideoStarted() { say("onVideoStarted"); }
            @Override public void onVideoCompleted() { say("onVideoCompleted"); }
            @Override public void onUserRewarded() { say("onUserRewarded"); }
        });
        ad.fetchAd(app);
        // waitFor returns after its round limit even if the condition never held, so the lines
        // after it may still see no response.
        waitFor(() -> ad.getAdResponse() != null);

        say("page: getAdMarkup() = " + ad.getAdMarkup() + ", size " + ad.getBannerWidth() + "x" + ad.getBannerHeight());
        ad.reportLoad();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        // Only create() runs here, so the player's first loaded URL can be read before start and
        // resume run.
        ActivityController<RewardedAdActivity> screen = Robolectric.buildActivity(RewardedAdActivity.class, intent).create();
        RewardedAdActivity activity = screen.get();
        WebView player = activity.findViewById(R.id.webview);
        say("page got " + shadowOf(player).getLastLoadedUrl());
        screen.start().postCreate(null).resume().visible();

        ad.reportVideoStarted();
        // The progress text read next shows how the activity renders this report.
        ad.reportProgress(1.5f, 10f);
        say("progress: " + ((TextView) activity.findViewById(R.id.progress_text)).getText());
        activity.findViewById(R.id.sound_button).performClick();
        // The volume field and the player's last loaded URL show what the sound button changed and
        // sent to the page.
        say("sound button: volume " + activity.volume + ", page got " + shadowOf(player).getLastLoadedUrl());

        // A tap on the video reaches the ad as a navigation of the player web view, so its client
        // is called with the advertiser's link.
        shadowOf(player).getWebViewClient().shouldOverrideUrlLoading(player, "https://advertiser.example/video");
        say("video click opened " + shadowOf(activity).getNextStartedActivity().getData());

        ad.reportProgress(10f, 10f);
        ad.reportComplete();
        // Idling lets work posted by the completion run before the companion's visibility is read.
        idle();
        WebView companion = activity.findViewById(R.id.companion);
        say("companion shown: " + (companion.getVisibility() == WebView.VISIBLE));
        shadowOf(companion).getWebViewClient().shouldOverrideUrlLoading(companion, "https://advertiser.example/companion");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // No activity may have been started by the companion click, so null is printed rather than
        // dereferenced.
        say("companion click opened " + (opened == null ? null : opened.getData()));

        activity.closeAd();
        idle();
        say("screen finishing: " + activity.isFinishing());
        // A real pause lets tracking requests sent off the main thread reach the server before its
        // hits are printed.
        Thread.sleep(500);
        say("server hits: " + server.hits());
        server.stop();
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    private static void idle() {
        // Moves the main looper's clock on by 10 ms, running the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Up to 500 rounds of 10 ms looper time plus 10 ms real sleep; the closing idle runs even when
     * the condition already held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }
}
