/*
 * Drives InterstitialAd and InterstitialAdActivity end to end under Robolectric against a local
 * AdServer that is started on a free port before each test and stopped after it. The tests check
 * the listener callbacks, the server's tracking and report hits, and click and close behaviour.
 * fetch builds an ad whose loadWebView records each page, and await pumps the main looper and
 * calls onPageFinished on every recorded page itself. The fields calls, failure, pages and
 * finished carry state between the listener, these helpers and the assertions. Most tests start
 * from loadAndShow: fetch the "interstitial" unit, wait for "loaded", show the ad, then build the
 * activity from the intent the host started.
 */
package dortanex.tech.dsp.presentation.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServer;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.RequestInfo;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * Its hits() list, in request order, is what the tracking and report assertions poll.
     */
    private AdServer server;
    private Activity host;
    /**
     * Names of listener callbacks in call order. Load failures go to failure instead, so an exact
     * comparison with this list also proves that no other recorded callback ran.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Pages in the order they were loaded; finished is the index of the first page that has not
     * yet been given onPageFinished, so each page gets it exactly once.
     */
    private final List<WebView> pages = new ArrayList<>();
    private int finished;
    /**
     * Error from the latest onAdLoadFailed; the load-error test resets it to null before each
     * case.
     */
    private Throwable failure;
    /**
     * Set by loadAndShow so that a test can drive the shown activity's lifecycle, such as pause
     * and resume.
     */
    private ActivityController<InterstitialAdActivity> controller;

    @Before
    public void setUp() throws IOException {
        server = AdServer.start(0);
        // A resumed host activity. It is the ad's context, and its started intents are how
        // showAd's launch is observed.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private InterstitialAd fetch(String unit, String serverUrl) {
        // Only the unit and the server address vary between tests; the other AdConfig arguments
        // stay fixed.
        InterstitialAd ad = new InterstitialAd(new AdConfig(unit, serverUrl, "", "", false), host) {
            // WebViews run no page here: each loaded page is kept so that await can finish it.
            @Override
            public void loadWebView(WebView webView, String page) {
                super.loadWebView(webView, page);
                pages.add(webView);
            }
        };
        ad.setListener(new RecordingListener() {
            @Override public void onAdLoaded() { calls.add("loaded"); }
            @Override public void onAdLoadFailed(Throwable error, RequestInfo info) { failure = error; }
            @Override public void onAdClicked() { calls.add("clicked"); }
            @Override public void onAdClosed() { calls.add("closed"); }
        });
        // fetchAd reports through the listener rather than returning a result, which is why
        // callers follow it with await.
        ad.fetchAd(host);
        return ad;
    }

    /** Runs the main looper, finishing each new page as its web view would, until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each sleeping 20 ms, so a condition gets at least four seconds before
        // the final assertion fails with "waited in vain". The sleep gives the server's own thread
        // time to answer.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The size is read again on every pass, so pages loaded while earlier ones are being
            // finished are handled in the same round.
            while (finished < pages.size()) {
                WebView page = pages.get(finished++);
                WebViewClient client = shadowOf(page).getWebViewClient();
                // A page without a WebViewClient is skipped, but it still counts as finished.
                if (client != null) client.onPageFinished(page, "about:blank");
            }
            Thread.sleep(20);
        }
        assertTrue("waited in vain", done.getAsBoolean());
    }

    private void awaitHit(String prefix) throws InterruptedException {
        // Matches by prefix, so any further query parameters after the ones given don't matter.
        await(() -> server.hits().stream().anyMatch(hit -> hit.startsWith(prefix)));
    }

    private long shownReports() {
        // Each display of a creative sends one shown report, so this count tells how many
        // creatives have been shown.
        return server.hits().stream().filter(hit -> hit.startsWith("GET /report/shown?")).count();
    }

    private InterstitialAdActivity loadAndShow() throws InterruptedException {
        InterstitialAd ad = fetch("interstitial", server.url());
        await(() -> calls.contains("loaded"));
        // For this unit, baraban holds three entries once the ad has loaded.
        assertEquals(3, ad.baraban.size());
        ad.showAd(host);
        // showAd only starts an intent from the host, so the test builds and sets up the activity
        // from that intent itself.
        controller = Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity())
                .setup();
        return controller.get();
    }

    /** The creative's link, followed as the page would. */
    private boolean click(InterstitialAdActivity activity) {
        // The creative's WebView is the first child of card_view.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.card_view)).getChildAt(0);
        // Returns true when the client handles the link itself rather than letting the page
        // navigate.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://advertiser.example/x");
    }

    @Test
    public void htmlInterstitialLoadsShowsAndOpensItsClick() throws Exception {
        InterstitialAdActivity activity = loadAndShow();
        awaitHit("GET /track/view?ad=int-1");

        assertTrue(click(activity));
        // The handled link is opened as a new activity whose data is the clicked address.
        assertEquals("https://advertiser.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        awaitHit("GET /track/click?ad=int-1");
        // An exact list: neither closed nor any other recorded callback ran.
        assertEquals(List.of("loaded", "clicked"), calls);
    }

    @Test
    public void closeShowsEachCreativeInTurnThenCloses() throws Exception {
        InterstitialAdActivity activity = loadAndShow();
        Button close = activity.findViewById(R.id.close_button);
        // Two clicks come first, after which the close button must already be clickable.
        click(activity);
        click(activity);
        // From the second close attempt on, the close button always works.
        assertTrue(close.isClickable());

        // The secondaries are fetched at once, so either may take slot 1.
        close.performClick();
        // Each close press before the last moves on to the next creative, seen as one more shown
        // report: 1 after showing, 2 after the first press, 3 after the second.
        await(() -> shownReports() == 2);
        close.performClick();
        await(() -> shownReports() == 3);
        // With three creatives, the first two presses only switch creatives; the third finishes
        // the activity.
        assertFalse(activity.isFinishing());
        close.performClick();
        await(() -> calls.contains("closed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeCountdownGoesOnAfterAPauseWithoutStop() throws Exception {
        InterstitialAdActivity activity = loadAndShow();
        View closeLayout = activity.findViewById(R.id.close_layout);
        // Pause and resume without stop. After 3000 ms of looper time the close layout is visible,
        // so the countdown kept running across the pause.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, closeLayout.getVisibility());
    }

    @Test
    public void pastTheClickLimitNoUrlOpensAndCloseAlwaysWorks() throws Exception {
        InterstitialAdActivity activity = loadAndShow();
        View closeLayout = activity.findViewById(R.id.close_layout);
        click(activity);
        click(activity);
        // Drops the intents from the first two clicks, so the null check below sees only what the
        // third click starts.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(View.INVISIBLE, closeLayout.getVisibility());

        // The third click is not handled and starts nothing, yet the close layout still becomes
        // visible afterwards.
        assertFalse(click(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        await(() -> closeLayout.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.close_button).performClick();
        await(() -> calls.contains("closed"));
    }

    @Test
    public void videoInterstitialLoadsThroughThePlayerPageAndStarts() throws Exception {
        InterstitialAd ad = fetch("interstitial-video", server.url());
        // For the video unit, slot 0 is filled once the player page's view exists, but loaded only
        // comes after reportLoad.
        await(() -> ad.baraban.get(0) != null);
        WebView page = ad.baraban.get(0).view;
        // The ad registers itself as the page's DortanexSDK JavaScript interface, so the test
        // calls it as the player page would.
        InterstitialAd bridge = (InterstitialAd) shadowOf(page).getJavascriptInterface("DortanexSDK");
        // The markup handed to the player is the video's address on the server.
        assertEquals(server.url() + "/native-video.mp4", bridge.getAdMarkup());
        bridge.reportLoad();
        await(() -> calls.contains("loaded"));

        ad.showAd(host);
        Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Opening the activity starts playback by loading this JavaScript URL into the player
        // page.
        assertEquals("javascript:startVideo();", shadowOf(page).getLastLoadedUrl());
        awaitHit("GET /track/view?ad=int-video-1");
    }

    @Test
    public void loadErrorsReachOnAdLoadFailedWithTheCodesMessage() throws Exception {
        // Starting and then stopping a server yields an address where nothing listens, so a fetch
        // there fails with an IOException rather than an error message.
        AdServer dead = AdServer.start(0);
        dead.stop();
        // Each case holds a unit, a server address, and the expected error message, or null where
        // an IOException is expected.
        String[][] cases = {
                {"error", server.url(), "No ads for this unit"},
                {"rewarded", server.url(), "Incorrect unitID! UnitID is setup for different ad type."},
                {"empty", server.url(), "Error receiving a response."},
                {"interstitial", dead.url(), null}};
        for (String[] c : cases) {
            failure = null;
            fetch(c[0], c[1]);
            await(() -> failure != null);
            if (c[2] != null) assertEquals(c[2], failure.getMessage());
            else assertTrue(failure instanceof IOException);
        }
        // No case ever reaches onAdLoaded.
        assertTrue(calls.isEmpty());
    }
}
