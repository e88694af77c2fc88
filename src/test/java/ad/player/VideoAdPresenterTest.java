/*
 * Robolectric tests that drive a VideoAdPresenter against a local AdServer, whose hits record each
 * request the ad sends. The presenter runs in a FullscreenAdContext subclass that writes each app
 * callback into events, so tests compare the exact order the app hears them in. start fetches the
 * ad JSON from the server, optionally patches it, parses it into AdParams, prepares the presenter
 * and hands it the container. runUntil advances the main looper while real time passes, so
 * background tracking requests and main-thread callbacks both make progress before the assertions.
 */
package ad.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.video.FullscreenAdContext;

import com.google.gson.Gson;

import errors.ErrorCode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import core.AdParams;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import omid.OmidSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdPresenterTest {

    /**
     * Names of the app callbacks in arrival order; an error adds its ErrorCode's name, such as
     * PLAYER_ERROR.
     */
    private final List<String> events = new ArrayList<>();
    private AdServer server;
    private Activity activity;
    private FrameLayout container;
    private VideoAdPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so hit counts and hit order start empty each time.
        server = AdServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // OmidSdk.isInitialized is true from here, before any ad is prepared.
        OmidSdk.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ad of stubs/adserver/native_video.json, each pair of strings replaced in it. */
    private void start(String... replace) throws Exception {
        String json;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/ad/native_video").build()).execute()) {
            json = response.body().string();
        }
        // Strings are taken in pairs, each first one replaced by the second throughout the JSON;
        // an odd count throws on the missing partner.
        for (int i = 0; i < replace.length; i += 2) json = json.replace(replace[i], replace[i + 1]);
        AdParams params = new Gson().fromJson(json, AdParams.class);
        presenter = new VideoAdPresenter(new FullscreenAdContext(activity, params, false) {
            @Override public void onLoaded() { events.add("loaded"); }
            @Override public void onPrepared() { events.add("prepared"); }
            @Override public void onClosing() { events.add("closing"); }
            @Override public void onSkipped() { events.add("skipped"); }
            @Override public void onCompleted() { events.add("completed"); }
            @Override public void onAdError(ErrorCode code) { events.add(code.name()); }
        });
        presenter.prepare();
        presenter.onContainerReady(container);
    }

    /** The page's side: its load finishing, as the web view runs no page here. */
    private void pageFinished() {
        WebView webView = webView();
        webView.getWebViewClient().onPageFinished(webView, "about:blank");
    }

    private WebView webView() {
        // The player's view is child 0 (its tap is the video click below), so the web view is
        // child 1.
        return (WebView) container.getChildAt(1);
    }

    private void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the labels the player sets on its buttons; only the first match is clicked, and
        // no match throws.
        container.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 10 ms looper time and 2 ms of real sleep; the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    private void awaitHit(String event) throws InterruptedException {
        runUntil(() -> hits(event) > 0);
    }

    private long hits(String event) {
        // The trailing "&" makes a name count only as the whole event value, not as the start of a
        // longer one.
        return server.hits().stream().filter(hit -> hit.contains("event=" + event + "&")).count();
    }

    private String opened() {
        // Each call takes the next started intent off the queue, so successive calls see
        // successive opened URLs.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void playsToTheEndCardWithTrackingAndReplays() throws Exception {
        start();
        // The full play: every quartile and progress hit arrives, the app hears only loaded,
        // prepared and completed, the end card's web view shows, and nothing closes.
        presenter.restart(0);
        pageFinished();
        runUntil(() -> events.contains("completed"));
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "progress", "complete", "creativeView", "viewable"}) {
            awaitHit(event);
        }
        assertEquals(List.of("loaded", "prepared", "completed"), events);
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals(0, hits("close"));
        assertFalse(activity.isFinishing());

        // A second restart plays again, seen as a second start hit.
        presenter.restart(0);
        runUntil(() -> hits("start") == 2);
    }

    @Test
    public void userControlsWhilePlayingAndAfterTheEnd() throws Exception {
        start();
        presenter.restart(0);
        runUntil(() -> events.contains("prepared"));
        tap("Mute");
        tap("Unmute");
        // A tap while playing opens the video's click URL; after onPause the same tap opens the
        // end card's URL.
        container.getChildAt(0).performClick();
        assertEquals("https://advertiser.example/video", opened());
        awaitHit("videoClick");
        presenter.onPause();
        container.getChildAt(0).performClick();
        assertEquals("https://advertiser.example/endcard", opened());
        presenter.onResume();
        for (String event : new String[] {"mute", "unmute", "pause", "endCardClick", "resume"}) {
            awaitHit(event);
        }

        // After replay the app hears skipped, and the later pause and resume send no second pause
        // or resume hit.
        presenter.replay();
        presenter.onPause();
        presenter.onResume();
        awaitHit("skip");
        assertEquals(1, hits("pause"));
        assertEquals(1, hits("resume"));
        assertEquals(List.of("prepared", "skipped"), events);
    }

    @Test
    public void skipWithoutEndCardClosesFirst() throws Exception {
        // Renaming the jsUrl key runs the ad without an end card; a skip then closes first, close
        // is tracked before skip, and the activity finishes.
        start("\"jsUrl\"", "\"none\"");
        presenter.replay();
        awaitHit("skip");
        assertEquals(List.of("closing", "skipped"), events);
        assertTrue(activity.isFinishing());
        assertTrue(server.hits().indexOf("GET /track?event=close&value=0") < server.hits().indexOf("GET /track?event=skip&value=0"));
    }

    @Test
    public void loadedWaitsForThePageOnceAndBadVerificationIsReported() throws Exception {
        // Breaking each verification URL leads to a verification-error hit with code 3; loaded
        // waits for the page and is heard once despite two page loads.
        start("\"url\": \"http", "\"url\": \"bad");
        runUntil(() -> server.hits().contains("GET /verification-error?code=3"));
        assertEquals(List.of(), events);
        pageFinished();
        pageFinished();
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void playerErrorReachesTheAppAndCloses() throws Exception {
        start();
        // A player error reaches the app as PLAYER_ERROR before closing, close is tracked, and the
        // activity finishes.
        presenter.onError(new IllegalStateException("decoder"));
        awaitHit("close");
        assertEquals(List.of("PLAYER_ERROR", "closing"), events);
        assertTrue(activity.isFinishing());
    }
}
