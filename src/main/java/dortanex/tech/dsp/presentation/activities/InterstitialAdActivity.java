/*
 * Runs the full-screen activity of an interstitial. It registers on the EventBus and posts
 * AdActivityCreatedEvent with its ad id. The matching InterstitialAdDataEvent then supplies the
 * creatives and their already rendered web views, and the first creative is shown. Each close
 * request moves current on by one and puts the next web view in the card. Past the last creative,
 * the activity posts AdClosedEvent and finishes.
 */
package dortanex.tech.dsp.presentation.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;
import java.util.List;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;
import util.AdUtils;

/**
 * Shows an interstitial's creatives, one at a time, in the card of the ad's layout. The close
 * button shows the next creative and closes after the last one; a click opens its URL, and past
 * the click limit a close that always works is counted down.
 */
public class InterstitialAdActivity extends FullscreenAdActivity {

    /**
     * responses and views are parallel lists: the web view at an index renders the creative at
     * that index. Both stay empty until the data event arrives.
     */
    private List<AdContent> responses = Collections.emptyList();
    private List<WebView> views = Collections.emptyList();
    /**
     * Index of the creative on screen; it is -1 before the first is shown, which makes
     * getAdContent return null.
     */
    private int current = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before posting lets a reply posted while this post is delivered reach this
        // activity.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new AdActivityCreatedEvent(getAdId()));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onDataEvent(InterstitialAdDataEvent event) {
        // The bus is shared, so events meant for other ads are ignored by comparing uuids.
        if (event.uuid.equals(getAdId())) {
            responses = event.responses;
            views = event.views;
            setContentView(event.view);
            setAdConfig(event.adConfig);
            setupDebugButton();
            setupInformer();
            showCreative(0);
        }
    }

    private void showCreative(int index) {
        // Past the last creative the ad finishes. For example, with 3 responses, closing creative
        // 2 calls showCreative(3), which calls finishAd.
        if (index >= responses.size()) {
            finishAd();
            return;
        }
        current = index;
        AdContent content = responses.get(index);
        WebView webView = views.get(index);
        CardView cardView = findViewById(R.id.card_view);
        cardView.removeAllViews();
        // A view can have only one parent, so the web view is detached from any earlier container
        // before it is added to the card.
        if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.setWebViewClient(createWebViewClient());
        cardView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        float density = getResources().getDisplayMetrics().density;
        layoutAd(content, density);
        setupSizes(content, density);
        setAdvertiser(content.getAdvertiser());
        startCloseCountdown(content.getCloseDelay());
        // Index 0 posts no TrackViewEvent; only later creatives are reported through it.
        if (index > 0) EventBus.getDefault().post(new TrackViewEvent(getAdId(), content));
        // Video creatives are started by running the page's startVideo function.
        if ("video".equals(content.getContentType())) webView.loadUrl("javascript:startVideo();");
    }

    @Override
    public BaseWebViewClient createWebViewClient() {
        return new FullscreenWebViewClient(this);
    }

    public boolean openClickUrl(WebView view, String url) {
        // A click first runs onCloseRequested, then posts the click event and opens the URL; the
        // result is AdUtils.openUrl's.
        onCloseRequested();
        EventBus.getDefault().post(new TrackClickEvent(getAdId(), getAdContent()));
        return AdUtils.openUrl(this, url);
    }

    public void handleClickLimitReached() {
        new InterstitialCloseTimer(this, getAdContent().getCountdownDuration(), 1,
                findViewById(R.id.close_layout), findViewById(R.id.close_button)).start();
    }

    public void closeInterstitial() {
        EventBus.getDefault().post(new AdClosedEvent(getAdId()));
        finish();
    }

    @Override
    public void finishAd() {
        closeInterstitial();
    }

    @Override
    public void closeAd() {
        // Closing moves to the next creative rather than finishing; showCreative finishes once the
        // index passes the end.
        showCreative(current + 1);
    }

    @Nullable
    @Override
    public AdContent getAdContent() {
        return current < 0 ? null : responses.get(current);
    }

    @Nullable
    @Override
    public AdContent getFallbackAdContent() {
        return getAdContent();
    }
}
