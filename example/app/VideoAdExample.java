package app;

import static org.robolectric.Shadows.shadowOf;

import ad.player.VideoAdPresenter;

import adserver.AdServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.video.FullscreenAdContext;

import com.google.gson.Gson;

import core.AdParams;

import errors.ErrorCode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import omid.OmidSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's part for a native video ad, against the stand-in ad server: a host activity gives the
 * ad a FrameLayout and lets it run, and the user mutes, clicks, pauses, replays and skips.
 * Run with: mvn -B -q test -Dtest=VideoAdExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdExample {

    private boolean completed;

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        OmidSdk.init();

        AdParams params;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/ad/native_video").build()).execute()) {
            params = new Gson().fromJson(response.body().string(), AdParams.class);
        }
        FullscreenAdContext adContext = new FullscreenAdContext(activity, params, false) {
            @Override public void onLoaded() { say("loaded"); }
            @Override public void onPrepared() { say("prepared"); }
            @Override public void onClicked() { say("clicked"); }
            @Override public void onClosing() { say("closing"); }
            @Override public void onSkipped() { say("skipped"); }
            @Override public void onRestarted() { say("restarted"); }
            @Override public void onCompleted() { say("completed"); completed = true; }
            @Override public void onAdError(ErrorCode code) { say("error " + code); }
            @Override public void onExposureChanged(float exposure, int reason) { say("exposure " + exposure); }
        };

        VideoAdPresenter presenter = new VideoAdPresenter(adContext);
        presenter.prepare();
        presenter.onContainerReady(container);
        presenter.restart(0); // the first playback
        // The web view runs no page here: play the page's side, its load finishing.
        WebView webView = (WebView) container.getChildAt(1);
        webView.getWebViewClient().onPageFinished(webView, "about:blank");

        View player = container.getChildAt(0);
        runFor(1500);
        tap(player, "Mute");
        runFor(500);
        tap(player, "Unmute");
        say("tap on the video");
        player.performClick();
        say("app paused");
        presenter.onPause();
        runFor(300);
        say("app resumed");
        presenter.onResume();
        // Robolectric has no window surface: play the device's part, the video's surface coming back.
        SurfaceView video = (SurfaceView) ((ViewGroup) player).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        runUntil(() -> completed);
        runFor(200);
        say("end card shown: " + (webView.getVisibility() == View.VISIBLE));
        say("tap on the end card");
        player.performClick();

        say("replay");
        presenter.restart(0);
        runFor(1500);
        say("skip");
        presenter.replay();
        say("close");
        presenter.closeAd();
        say("activity finishing: " + activity.isFinishing());
        presenter.destroy();
        runFor(1200);

        Intent opened;
        while ((opened = shadowOf(activity).getNextStartedActivity()) != null) {
            say("opened " + opened.getData());
        }
        say(server.hits().size() + " requests reached the ad server");
        server.stop();
    }

    private void tap(View player, String text) {
        ArrayList<View> found = new ArrayList<>();
        player.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        say("tap " + text);
        found.get(0).performClick();
    }

    /**
     * Moves the main looper's clock on in steps of 10 ms, for at most 30 s, leaving the player's
     * threads a little real time at each step.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    private void runFor(int ms) throws InterruptedException {
        int[] steps = {ms / 10};
        runUntil(() -> steps[0]-- <= 0);
    }

    private static void say(String what) {
        System.out.println("[app] " + what);
    }
}
