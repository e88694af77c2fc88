/*
 * Interstitial ad that fetches creatives and shows them in InterstitialAdActivity. fetchAd sends
 * the request through AdFetchCallback, which calls back into createWebViewClient, installWebView
 * and loadWebView for non-video markup. baraban holds LoadedBaraban entries that are read when the
 * activity reports its creation. At that point onCreatedEvent posts them on the EventBus before
 * running view tracking. Every @Subscribe handler ignores events whose uuid differs from this ad's uuid.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.AdActivityCreatedEvent;
import dortanex.tech.dsp.presentation.activities.AdClosedEvent;
import dortanex.tech.dsp.presentation.activities.InterstitialAdActivity;
import dortanex.tech.dsp.presentation.activities.InterstitialAdDataEvent;
import dortanex.tech.dsp.presentation.activities.TrackClickEvent;
import dortanex.tech.dsp.presentation.activities.TrackViewEvent;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdRequest;
import dortanex.tech.dsp.unfiled.AdResponseListener;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;
import dortanex.tech.dsp.unfiled.ReporterPayload;

import util.WebViewSetup;

public class InterstitialAd extends AbstractVideoAd {

    /**
     * Entries are read in onCreatedEvent: every complete entry when there is no video response, or
     * only key 0 when videoAdResponse is set. destroyAd empties the map.
     */
    @NonNull
    protected final HashMap<Integer, LoadedBaraban> baraban = new HashMap<>();

    public InterstitialAd(@NonNull AdConfig adConfig, @NonNull Activity mActivity) {
        super(adConfig, mActivity);
        // The ad registers on the EventBus only when it is not yet registered; otherwise
        // the constructor returns before it logs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else return;
        Log.i("ad-sdk", "Create new interstitial ad");

    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        baraban.clear();
    }

    @Override
    public void fetchAd(@NonNull Activity mActivity) {
        // The load listener is a BarabanAd bound to this ad. The request ID passed on is the
        // inherited randomRequestID, not one made here.
        AdRequest mRequest = createAdRequest(mActivity, null);
        String mRequestID = randomRequestID;
        AdLoadListener mAdLoadListener = new BarabanAd(this, mActivity);

        fetchAd(mActivity, mRequest, mRequestID, mAdLoadListener);
    }

    @Override
    public void installWebView(@NonNull WebView mWebView,
                               @Nullable BaseWebViewClient mBaseWebViewClient) {
        WebViewSetup.apply(mWebView);
        // With a null client, WebViewSetup.apply has still run on the WebView but no WebViewClient is
        // set.
        if (mBaseWebViewClient == null) return;
        mWebView.setWebViewClient(mBaseWebViewClient);
    }

    public void loadWebView(WebView mWebView, String mTemplate) {
        // The markup is loaded as HTML under a fixed base URL, so relative references in the
        // template resolve against it. No encoding or history URL is given.
        mWebView.loadDataWithBaseURL("https://adserver.example/ad", mTemplate, "text/html", null, null);
    }

    @Subscribe
    public void onCloseEvent(AdClosedEvent event) {
        if (event.uuid.equals(uuid)) onAdClosed();
    }

    @Subscribe
    public void onCreatedEvent(AdActivityCreatedEvent event) {
        if (event.uuid.equals(uuid)) {
            ArrayList<AdContent> responses = new ArrayList<>();
            ArrayList<WebView> views = new ArrayList<>();
            // Without a video response, every entry that has both a response and a view is used,
            // in HashMap value order, which is unordered. With a video response, only entry 0 is
            // used.
            if (videoAdResponse == null) {
                for (LoadedBaraban item : baraban.values())
                    if (item != null
                            && item.adResponse != null
                            && item.view != null)
                    {
                        responses.add(item.adResponse);
                        views.add(item.view);
                    }
            } else {
                LoadedBaraban loadedBaraban = baraban.get(0);
                if (loadedBaraban != null) {
                    responses.add(loadedBaraban.adResponse);
                    views.add(loadedBaraban.view);
                }
            }
            // This is posted even when responses is empty, so the activity always receives this
            // ad's config and view.
            EventBus.getDefault().post(new InterstitialAdDataEvent(uuid, adConfig, responses, views, view));
            if (!responses.isEmpty()) {
                AdContent content = responses.get(0);
                trackView(content.getViewTrackingUrls());
                onTrackAdShown(new ReporterPayload(content.getRequestId(), ""));
            }
            onAdShown();
        }
    }

    @Subscribe
    public void onTrackClickEvent(TrackClickEvent event) {
        if (event.uuid.equals(uuid)) {
            trackClick(event.payload.getClickTrackingUrls());
            onTrackAdClicked(new ReporterPayload(event.payload.getRequestId(), ""));
            onAdClicked();
        }
    }

    @Subscribe
    public void onTrackViewEvent(TrackViewEvent event) {
        if (event.uuid.equals(uuid)) onTrackAdShown(new ReporterPayload(event.payload.getRequestId(), ""));
    }

    @Override
    public void showAd(@NonNull Activity mActivity) {
        // Nothing happens if canShowAd is false. The activity finds this ad by the uuid extra
        // under key ID, which matches the uuid checks in the event handlers.
        if (canShowAd()) {
            Intent mIntent = new Intent(mActivity, InterstitialAdActivity.class);
            mIntent.putExtra("ID", uuid);
            mActivity.startActivity(mIntent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_interstitial_ad;
    }

    public void fetchAd(@NonNull Activity mActivity,
                        @NonNull AdRequest mRequest,
                        @NonNull String mRequestID,
                        @NonNull AdLoadListener callback) {
        callback.onRequestStarted(mRequestID);
        Request mRequestConfig = createRequest(mActivity, mRequest);
        // AdFetchCallback reports to callback under mRequestID unless the response carries its own
        // request ID.
        AdResponseListener mCallback = new AdFetchCallback(this, callback, mRequestID, mActivity);

        fetchAd(mRequestConfig, mCallback);
    }

    public BaseWebViewClient createWebViewClient(String mAdListenerUUID,
                                                 AdContent mAdContent,
                                                 @NonNull AdLoadListener callback) {
        return new InterstitialWebViewClient(this, callback, mAdListenerUUID, mAdContent);
    }

    @Override
    public int getAdType() {
        return 1;
    }
}
