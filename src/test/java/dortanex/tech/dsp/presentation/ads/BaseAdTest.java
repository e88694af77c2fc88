/*
 * Robolectric tests of BaseAd through a minimal subclass against a local AdServer. fetch builds a
 * request the way the ad does, sends it and turns the listener's outcome into a future, so each
 * test reads one result: parsed content, the marker "null" for a null content, or the error. The
 * tests cover a good response, a server-side error, an empty body, an unreachable server, and the
 * reports, click tracking and app callbacks an ad sends.
 */
package dortanex.tech.dsp.presentation.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdResponseListener;
import dortanex.tech.dsp.unfiled.ReporterPayload;

@RunWith(RobolectricTestRunner.class)
public class BaseAdTest {
    private AdServer server;
    private Activity activity;

    /** The smallest ad: what the interstitial and rewarded ads add is theirs to test. */
    static final class PlainAd extends BaseAd {
        /**
         * Only the abstract members are filled in; the platform layout gives the constructor
         * something to inflate.
         */
        PlainAd(AdConfig config, Activity activity) {
            super(config, activity);
        }

        @Override public void fetchAd(@NonNull Activity activity) { }
        @Override public void showAd(@NonNull Activity activity) { }
        @Override public int getLayoutId() { return android.R.layout.simple_list_item_1; }
        /**
         * Type 1 is the one the interstitial fixture's content is valid for.
         */
        @Override public int getAdType() { return 1; }
    }

    @Before
    public void setUp() throws IOException {
        server = AdServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object fetch(String unit, String serverUrl) throws Exception {
        // The unit picks the server path, so "interstitial" is fetched from /ad/interstitial.
        BaseAd ad = new PlainAd(new AdConfig(unit, serverUrl, "", "", false), activity);
        assertNotNull("layout inflated", ad.view);
        CompletableFuture<Object> result = new CompletableFuture<>();
        // A null content completes with the string "null", so it stays apart from an error or a
        // timeout.
        ad.fetchAd(ad.createRequest(activity, ad.createAdRequest(activity, null)), new AdResponseListener<AdContent>() {
            @Override public void onSuccess(AdContent content) { result.complete(content == null ? "null" : content); }
            @Override public void onError(Throwable error) { result.complete(error); }
        });
        // If neither callback runs within 10 s, the timeout fails the test.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void fetchReachesTheServerAndParsesTheAd() throws Exception {
        AdContent content = (AdContent) fetch("interstitial", server.url());

        assertEquals("POST /ad/interstitial", server.hits().get(0));
        assertEquals("int-1", content.getRequestId());
        assertEquals(2, content.getSecondaryAdCount());
        assertTrue(content.isValidFor(1));
        assertFalse(content.supportsAdType(3));
        assertFalse(content.isMarginSet());
        assertEquals(List.of(server.url() + "/track/view?ad=int-1"), content.getViewTrackingUrls());
    }

    @Test
    public void serverErrorEmptyBodyAndDeadServer() throws Exception {
        // The error unit arrives through onSuccess as content that carries the server's message
        // and supports no ad type.
        AdContent error = (AdContent) fetch("error", server.url());
        assertEquals("No ads for this unit", error.getError().getMessage());
        assertFalse(error.supportsAdType(1));

        assertEquals("null", fetch("empty", server.url()));

        // A server started and stopped at once leaves a URL nothing listens on, so the fetch ends
        // in an IOException.
        AdServer dead = AdServer.start(0);
        dead.stop();
        assertTrue(fetch("interstitial", dead.url()) instanceof IOException);
    }

    @Test
    public void reportsTrackingAndAppCallbacks() throws Exception {
        BaseAd ad = new PlainAd(new AdConfig("interstitial", server.url(), "", "", false), activity);
        boolean[] loaded = {false};
        ad.setListener(new RecordingListener() {
            @Override public void onAdLoaded() { loaded[0] = true; }
        });
        ad.onTrackAdLoadFailed(new ReporterPayload("r-1", "info"), new Exception("boom"));
        ad.trackClick(List.of(server.url() + "/track/click?ad=1"));
        // The ad cannot be shown until onAdLoaded has run.
        assertFalse(ad.canShowAd());
        ad.onAdLoaded();
        // The app's callback is posted to the main looper, so it runs only once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loaded[0]);
        assertTrue(ad.canShowAd());
        // Both requests go out off the main thread; this polls for up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && server.hits().size() < 2; i++) Thread.sleep(50);
        // The report puts the payload's requestId and info and the error's message in the query.
        assertTrue(server.hits().contains("GET /report/load_failed?requestId=r-1&info=info&error=boom"));
        assertTrue(server.hits().contains("GET /track/click?ad=1"));
    }
}
