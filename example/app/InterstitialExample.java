package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity;
import dortanex.tech.dsp.presentation.ads.InterstitialAd;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.dsp.unfiled.VideoAdListener;

/**
 * The app's part for an interstitial against the stand-in ad server: create the ad, set its
 * listener, fetch it, show it once loaded, click it and close it. WebViews run no page under
 * Robolectric, so the example plays the page's side: it reports each creative's page finished
 * through its web view's client, and follows the creative's link as a tap would.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialExample {
    private final List<WebView> pages = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private int finished;

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(0);
        AppCompatActivity app = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdConfig config = new AdConfig("interstitial", server.url(), "Example cabinet", "https://publisher.example", false);
        InterstitialAd ad = new InterstitialAd(config, app) {
            @Override
            public void loadWebView(WebView webView, String page) {
                super.loadWebView(webView, page);
                pages.add(webView);
            }
        };
        ad.setListener(new VideoAdListener() {
            @Override public void onAdLoaded() { say("onAdLoaded"); ad.showAd(app); }
            @Override public void onAdLoadFailed(Throwable error, RequestInfo info) { say("onAdLoadFailed " + error); }
            @Override public void onAdShown() { say("onAdShown"); }
            @Override public void onAdShowFailed(Throwable error) { say("onAdShowFailed " + error); }
            @Override public void onAdClicked() { say("onAdClicked"); }
            @Override public void onAdClosed() { say("onAdClosed"); }
            @Override public void onVideoStarted() { say("onVideoStarted"); }
            @Override public void onVideoCompleted() { say("onVideoCompleted"); }
        });
        ad.fetchAd(app);
        await(() -> calls.contains("onAdLoaded"));
        say("pages loaded: " + pages.size());

        Intent show = shadowOf(app).getNextStartedActivity();
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, show).setup().get();
        await(() -> server.hits().contains("GET /track/view?ad=int-1"));

        WebView creative = (WebView) ((ViewGroup) screen.findViewById(R.id.card_view)).getChildAt(0);
        shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative, "https://advertiser.example/first");
        say("opened " + shadowOf(screen).getNextStartedActivity().getDataString());
        await(() -> server.hits().contains("GET /track/click?ad=int-1"));
        // A second click: from the second close attempt on, the close button always works.
        shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative, "https://advertiser.example/first");

        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            say("close pressed");
            screen.findViewById(R.id.close_button).performClick();
        }
        await(() -> calls.contains("onAdClosed"));
        server.stop();
    }

    private void say(String line) {
        calls.add(line);
        System.out.println("[app] " + line);
    }

    /** Runs the main looper while okhttp answers, finishing each new page, until done holds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            while (finished < pages.size()) {
                WebView page = pages.get(finished++);
                shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
            }
            Thread.sleep(20);
        }
    }
}
