package dortanex.tech.dsp.presentation.activities;

import util.AdUtils;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

public final class RewardedWebViewClient extends dortanex.tech.dsp.unfiled.BaseWebViewClient {

    final RewardedAdActivity activity;

    private boolean handleUrl(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            EventBus.getDefault().post(new TrackCompanionClickEvent(activity.getAdId(), activity.getFallbackAdContent().getClickPayload()));
            return AdUtils.openUrl(activity, url);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    public RewardedWebViewClient(RewardedAdActivity activity) {
        this.activity = activity;
    }
}
