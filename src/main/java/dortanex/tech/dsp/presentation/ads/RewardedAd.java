/*
 * Rewarded video ad that shows videoAdResponse in RewardedAdActivity. fetchAd checks that the
 * inherited view and a video template exist before it sends the request to
 * RewardedAdResponseHandler. The @Subscribe handlers act only on events that carry this ad's uuid; they
 * post the ad data on activity creation and forward clicks, companion tracking and closes.
 * reportComplete marks completion, rewards the user and posts VideoCompleteEvent.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.Request;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.activities.AdActivityCreatedEvent;
import dortanex.tech.dsp.presentation.activities.AdClosedEvent;
import dortanex.tech.dsp.presentation.activities.RewardedAdActivity;
import dortanex.tech.dsp.presentation.activities.RewardedAdDataEvent;
import dortanex.tech.dsp.presentation.activities.TrackClickEvent;
import dortanex.tech.dsp.presentation.activities.TrackCompanionClickEvent;
import dortanex.tech.dsp.presentation.activities.TrackCompanionViewEvent;
import dortanex.tech.dsp.presentation.activities.VideoCompleteEvent;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdRequest;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.dsp.unfiled.RewardedAdListener;

public class RewardedAd extends AbstractVideoAd implements RewardedAdListener {

    public RewardedAd(@NonNull AdConfig adConfig, @NonNull Activity mActivity) {
        super(adConfig, mActivity);
        // Registration on the EventBus happens once; if it already holds this object, the
        // constructor returns before it logs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        } else return;
        Log.i("ad-sdk", "Create new rewarded ad");

    }

    @Override
    public void fetchAd(@NonNull Activity mActivity) {
        AdRequest mRequest = createAdRequest(mActivity, null);
        // The request is built before the checks below, so it is created even when a missing view
        // or template ends the fetch.
        Request mRequestConfig = createRequest(mActivity, mRequest);
        String template = getVideoTemplate(mActivity);

        // Each failure is reported twice: to tracking under randomRequestID and to the load
        // listener with the current requestInfo. No request is sent in that case.
        if (view == null) {
            onTrackAdLoadFailed(
                    new ReporterPayload(randomRequestID, ""),
                    new Exception("view == null")
            );
            onAdLoadFailed(
                    new Exception("view == null"),
                    this.requestInfo
            );
            return;
        }

        if (template == null) {
            onTrackAdLoadFailed(
                    new ReporterPayload(randomRequestID, ""),
                    new Exception("template == null")
            );
            onAdLoadFailed(
                    new Exception("template == null"),
                    this.requestInfo
            );
            return;
        }

        fetchAd(mRequestConfig, new RewardedAdResponseHandler(this, view, mActivity, template));
    }

    @Subscribe
    public void onCloseEvent(AdClosedEvent event) {
        if (event.uuid.equals(uuid)) onAdClosed();
    }

    @Subscribe
    public void onCreatedEvent(AdActivityCreatedEvent event) {
        if (event.uuid.equals(uuid)) {
            // This is posted even when videoAdResponse is null. Tracking is then skipped, but
            // onAdShown still fires.
            EventBus.getDefault().post(new RewardedAdDataEvent(uuid, adConfig, videoAdResponse, view));
            if (videoAdResponse != null) {
                trackView(videoAdResponse.getViewTrackingUrls());
                onTrackAdShown(new ReporterPayload(videoAdResponse.getRequestId(), ""));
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
    public void onTrackCompanionClickEvent(TrackCompanionClickEvent event) {
        // The payload goes straight to trackClick, with no reporter call and no onAdClicked,
        // unlike TrackClickEvent.
        if (event.uuid.equals(uuid)) trackClick(event.payload);
    }

    @Subscribe
    public void onTrackCompanionViewEvent(TrackCompanionViewEvent event) {
        if (event.uuid.equals(uuid)) trackView(event.payload);
    }

    @Override
    public void onUserRewarded() {
        // listener is cast to RewardedAdListener and called on the held activity's UI thread. With
        // no listener there is no callback.
        if (listener != null)
            activity.get().runOnUiThread(() -> ((RewardedAdListener) listener).onUserRewarded());
    }

    @Override
    @JavascriptInterface
    public void reportComplete() {
        // Completion is reported first, then the reward, then the event is posted on the UI
        // thread, because @JavascriptInterface calls arrive on a background thread.
        onVideoCompleted();
        onUserRewarded();
        activity.get().runOnUiThread(() -> EventBus.getDefault().post(new VideoCompleteEvent(uuid)));
    }

    @Override
    public void showAd(@NonNull Activity mActivity) {
        if (canShowAd()) {
            Intent mIntent = new Intent(mActivity, RewardedAdActivity.class);
            mIntent.putExtra("ID", uuid);
            mActivity.startActivity(mIntent);
        }
    }

    @Nullable
    public AdContent getAdResponse() {
        // Returns the same videoAdResponse that onCreatedEvent posts, or null when none is held.
        return this.videoAdResponse;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rewarded_ad;
    }

    @Override
    public int getAdType() {
        return 3;
    }
}
