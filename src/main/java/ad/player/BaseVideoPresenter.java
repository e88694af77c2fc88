/*
 * Base of the video ad presenters: holds the ad's context and params, sends the ad's tracking,
 * tells the app what the ad did through its AdContext, measures viewability and owns the web view
 * whose page shows the end card. The subclass plays the video.
 */
package ad.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.video.Logger;

import core.AdContext;
import core.AdParams;
import core.ViewabilityListener;

import java.util.List;
import java.util.Map;

import tracking.EventSender;

import util.AdUtils;

public abstract class BaseVideoPresenter implements ViewabilityListener {

	/**
	 * The page that the web view loads first; the end card's script runs in it.
	 */
	private static final String PAGE = "<html><body style=\"margin:0\"></body></html>";

	protected final Context context;
	protected final AdContext adContext;
	protected final AdParams adParams;
	protected String logTag = "BaseVideoPresenter";

	private final ViewabilityTracker viewabilityTracker = new ViewabilityTracker(this);
	private final PageLoadWebViewClient webViewClient = new PageLoadWebViewClient();
	private WebView webView;

	protected BaseVideoPresenter(@NonNull AdContext adContext) {
		this.adContext = adContext;
		this.context = adContext.getActivity();
		this.adParams = adContext.getAdParams();
	}

	/**
	 * Sends the code to an error URL of the ad, in its [VALUE] macro.
	 */
	protected static void reportError(String url, int code) {
		EventSender.send(url, String.valueOf(code));
	}

	/**
	 * The ad's tracking URL for an event; none when the ad has no tracking URL.
	 */
	private List<String> eventUrls(String event) {
		String url = adParams.getTrackingUrl();
		return url == null ? List.of() : List.of(url.replace("[EVENT]", event));
	}

	protected void trackEvent(String event) {
		trackEventWithValue(event, "");
	}

	protected void trackEventWithValue(String event, String value) {
		for (String url : eventUrls(event)) {
			EventSender.send(url, value);
		}
	}

	/**
	 * The playhead in ms, sent with each progress tick.
	 */
	protected void trackProgress(int position) {
		trackEventWithValue("progress", String.valueOf(position));
	}

	/**
	 * The whole duration as the last playhead, since the ticks come only once a second.
	 */
	protected void trackCompletion() {
		trackProgress(adParams.getDuration() * 1000);
	}

	@Override
	public List<String> visibleEvents() {
		return eventUrls("viewable");
	}

	@Override
	public List<String> hiddenEvents() {
		return eventUrls("notViewable");
	}

	protected void notifyLoaded() {
		adContext.onLoaded();
	}

	protected void notifyPrepared() {
		adContext.onPrepared();
	}

	protected void notifyClicked() {
		adContext.onClicked();
	}

	protected void notifyClosing() {
		adContext.onClosing();
	}

	protected void notifySkipped() {
		adContext.onSkipped();
	}

	protected void notifyRestarted() {
		adContext.onRestarted();
	}

	protected void notifyCompleted() {
		adContext.onCompleted();
	}

	/**
	 * position and duration are in ms; ViewabilityTracker measures once at 2 s of progress.
	 */
	protected void checkViewability(int position, int duration) {
		viewabilityTracker.onProgress(position);
	}

	protected void updateExposure(float exposure, int reason) {
		adContext.onExposureChanged(exposure, reason);
	}

	/**
	 * Viewability is measured on the video's view, or on the ad's view where there is none.
	 */
	protected void registerViews(@Nullable View adView, @Nullable View videoView) {
		viewabilityTracker.setView(videoView != null ? videoView : adView);
	}

	/**
	 * Opens the click URL, where there is one, from the context's activity.
	 */
	public void handleClick(@Nullable String url, AdContext context) {
		if (TextUtils.isEmpty(url)) return;
		AdUtils.openUrl(context.getActivity(), url);
	}

	protected void finishAd() {
		adContext.finish();
	}

	/**
	 * The web view goes over the player, hidden until the end card shows, and loads the page.
	 */
	protected void attachWebView(FrameLayout container) {
		WebView view = getWebView();
		view.setVisibility(View.INVISIBLE);
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.loadDataWithBaseURL(null, PAGE, "text/html", "UTF-8", null);
	}

	/**
	 * Created on first use, with the client that reports the page ready.
	 */
	protected WebView getWebView() {
		if (webView == null) {
			webView = createWebView();
			webViewClient.setListener(this::onPageReady);
			webView.setWebViewClient(webViewClient);
		}
		return webView;
	}

	protected void removeWebView() {
		if (webView == null) return;
		if (webView.getParent() instanceof ViewGroup parent) parent.removeView(webView);
		webView.destroy();
		webView = null;
	}

	protected abstract WebView createWebView();

	/**
	 * The page is ready once; later loads of the web view only reach the base client.
	 */
	public void onPageReady() {
		webViewClient.setListener(null);
	}

	public abstract void onContainerReady(FrameLayout adContainer);

	protected abstract void setupVerification(Map<String, VerificationResource> resources);

	public void prepare() {
		setupVerification(adParams.getVerificationResources());
	}

	/**
	 * Starts playback from the beginning with a new player; the first playback starts here too.
	 */
	public abstract void restart(int position);

	public void destroy() {
		Logger.log(logTag + ": destroy");
	}

	public void onPause() {
		Logger.log(logTag + ": pause");
	}

	public void onResume() {
		Logger.log(logTag + ": resume");
	}

	public void onVolumeAdjusted(float volume, int position) {
		Logger.log(logTag + ": volume " + volume + " at " + position + " ms");
	}

	/**
	 * An OMID verification script: the vendor's key, the script's URL, its parameters, and the URL
	 * that hears this script's errors.
	 */
	public record VerificationResource(String vendorKey, String url, String parameters, String trackingUrl) {
	}
}
