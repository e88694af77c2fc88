/*
 * Runs one video ad from loading to close. prepare reads the video URL and end-card JS URL,
 * setupVerification opens an optional OMID session, and player callbacks drive the rest:
 * onPrepared and onSurfaceReady start playback, onProgress fires tracking, and completion or skip
 * hands over to the end card or closes the ad. notifyLoaded forwards only after both the OMID
 * session step and the page are done. The flags prepared, pageReady and finished are shared by these
 * callbacks and gate which tracking is sent.
 */
package ad.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.text.CueGroup;

import app.video.FullscreenAdContext;
import app.video.Logger;
import app.video.VideoPlayer;

import com.iab.omid.library.loopme.adsession.AdEvents;
import com.iab.omid.library.loopme.adsession.AdSession;
import com.iab.omid.library.loopme.adsession.VerificationScriptResource;
import com.iab.omid.library.loopme.adsession.media.MediaEvents;

import core.AdContext;

import errors.ErrorCode;

import events.ErrorEvent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import omid.AdEventTracker;
import omid.OmidSdk;

import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.VideoSize;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;

import reporting.ErrorReporter;

import state.PlayerStateTracker;

import tracking.ProgressEvent;

import util.Capabilities;
import util.JsLoader;
import playback.PlaybackFocusHelper;

public class VideoAdPresenter extends BaseVideoPresenter implements VideoPlayer.Listener, PlayerStateTracker.Listener {

	private static final String TAG = "VideoAdPresenter";

	/**
	 * Created in prepare only when the video URL is non-null, passed to every VideoPlayer, and
	 * reported through ErrorReporter on destroy when it holds entries.
	 */
	private PlaybackFocusHelper focusHelper;

	private String videoUrl;
	private String jsUrl;
	private AdSession adSession;
	/**
	 * True from the start of setupVerification until startAdSession runs, and while true
	 * notifyLoaded does nothing.
	 */
	private boolean sessionPending;
	private AdEventTracker trackingEvents;

	/**
	 * Pending one-shot tracking events. Each entry is removed once it fires, and onPrepared
	 * rebuilds the list.
	 */
	private List<ProgressEvent> progressEvents = new ArrayList<>();

	/**
	 * Progress threshold in ms for notifySkippable, set in onPrepared and set to -1 after firing
	 * so it fires once per preparation.
	 */
	private int skipAfterMs;

	private VideoPlayer videoPlayer;
	private final PlayerStateTracker playerStateTracker =  new PlayerStateTracker(this, this);

	/**
	 * Set in onPrepared and cleared by releasePlayer. attachSurface starts playback only
	 * while it is true.
	 */
	private boolean prepared;
	/**
	 * Set by onPageReady and needed before notifyLoaded forwards.
	 */
	private boolean pageReady;

	/**
	 * Set when playback ends and cleared by restart. While set, pause and resume tracking is
	 * suppressed.
	 */
	private boolean finished;

	/**
	 * Null entries are skipped. When a URL is malformed or a resource can't be built, the error is
	 * logged, code 3 is reported to that resource's trackingUrl, and the loop goes on, so the
	 * result may be shorter than the map or empty.
	 */
	private static List<VerificationScriptResource> createVerificationResources(@NonNull Map<String, BaseVideoPresenter.VerificationResource> resources) {
		List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();

		for (BaseVideoPresenter.VerificationResource resource : resources.values()) {
			if (resource == null) continue;

			try {
				String vendorKey = resource.vendorKey();
				URL url = new URL(resource.url());
				String params = resource.parameters();

				// TextUtils.isEmpty is true for both null and "", so both use the parameterless
				// factory.
				verificationScriptResources.add(TextUtils.isEmpty(params) ?
								VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendorKey, url) :
								VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, url, params)
				);
			} catch (Exception e) {
				Logger.error(TAG, e.toString());
				reportError(resource.trackingUrl(), 3);
			}
		}

		return verificationScriptResources;
	}

	public VideoAdPresenter(@NonNull AdContext adContext) {
		super(adContext);
		Logger.log(logTag = VideoAdPresenter.class.getSimpleName());
	}

	/**
	 * Clears prepared even when there is no player, so a later surface can't start playback before
	 * the next onPrepared.
	 */
	private void releasePlayer() {
		prepared = false;
		if (videoPlayer == null) return;
		videoPlayer.detachListener();
		videoPlayer.release();
		videoPlayer = null;
	}

	/**
	 * Releases any existing player first, so this presenter owns at most one VideoPlayer, which
	 * reports back to it as listener.
	 */
	private void createPlayer() {
		releasePlayer();
		videoPlayer = new VideoPlayer(context, videoUrl, focusHelper, this);
	}

	private void setVolumeState(boolean muted, boolean reportEvent) {
		if (videoPlayer != null) videoPlayer.setMuted(muted);
		if (reportEvent) trackEvent(muted ? "mute" : "unmute");
	}

	/**
	 * Every path clears sessionPending and calls notifyLoaded, so a failed or missing session
	 * never blocks loading. The tracker and session fields are assigned before start(), so they
	 * stay set even if start() throws.
	 */
	private void startAdSession(AdSession session, String error) {
		if (session == null) {
			Logger.error(TAG, error);
		} else {
			try {
				this.trackingEvents = new AdEventTracker(AdEvents.createAdEvents(session), MediaEvents.createMediaEvents(session));
				this.adSession = session;
				session.start();
			} catch (Exception e) {
				Logger.error(TAG, e.toString());
			}
		}

		sessionPending = false;
		notifyLoaded();
	}

	/**
	 * Called from both onPrepared and onSurfaceReady. The surface is always handed over, but
	 * impression, OMID start and play happen only once prepared, so playback begins on whichever
	 * of the two callbacks comes later.
	 */
	private void attachSurface(Surface surface) {
		if (videoPlayer == null) return;
		videoPlayer.setSurface(surface);
		if (!prepared) return;
		if (trackingEvents != null) {
			trackingEvents.onImpression();
			trackingEvents.onStart(adParams.getDuration(), playerStateTracker.isMuted());
		}
		videoPlayer.play();
	}

	/**
	 * Pauses the player, then closes the ad when there is no end-card URL, or else loads the end
	 * card and fires its events. A skip event is sent afterwards in both cases, so without an end
	 * card it follows the close.
	 */
	private void completePlayback(boolean skipped) {
		finished = true;

		if (videoPlayer != null) videoPlayer.pause();

		if (TextUtils.isEmpty(jsUrl)) {
			closeAd(); // nothing to do anymore
		} else {
			playerStateTracker.loadJs(jsUrl);

			for (String s : adParams.getEndCardEvents()) {
				trackEvent(s);
			}
		}

		if (skipped) {
			trackEventWithValue("skip", eventValue());
		}
	}

	/**
	 * The player is released before the error is reported and the ad closed, so no player
	 * callbacks keep running.
	 */
	@Override
	public void onError(Exception e) {
		if (e != null) Logger.error(logTag, e.toString());

		releasePlayer();

		adContext.onAdError(ErrorCode.PLAYER_ERROR);
		closeAd();
	}

	/**
	 * Reached from startAdSession and onPageReady. For example, if the page is ready while the
	 * session is still pending this returns, and the later startAdSession call forwards.
	 */
	@Override
	protected void notifyLoaded() {
		if (sessionPending) return; // OMID session is still being created
		if (!pageReady) return;

		if (trackingEvents != null) trackingEvents.onLoaded(adParams.getSkipOffset(), adParams.getDuration());

		super.notifyLoaded();
	}

	/**
	 * The container is registered with the OMID session only if one exists, and registration
	 * failures are only logged.
	 */
	@Override
	public void onContainerReady(FrameLayout adContainer) {
		playerStateTracker.attach(adContainer, adContext.getActivity(), getWebView());

		attachWebView(adContainer);

		try {
			if (adSession != null) adSession.registerAdView(adContainer);
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
	}

	/**
	 * A null or empty map creates no session and leaves sessionPending false. Every other path
	 * ends in startAdSession, which clears the flag again.
	 */
	@Override
	protected void setupVerification(Map<String, BaseVideoPresenter.VerificationResource> resources) {
		if (resources == null || resources.isEmpty()) return;

		sessionPending = true;

		try {
			if (OmidSdk.isInitialized()) {
				AdSession session = OmidSdk.createSession(createVerificationResources(resources));
				startAdSession(session, null);
			} else {
				startAdSession(null, "Can't create Video AdSession: OMSDK not initialized");
			}
		} catch (Exception e) {
			startAdSession(null, "Can't create Video AdSession: " + e);
		}
	}

	/**
	 * The event argument is replaced. While the video plays, the video click URL and click events
	 * (value "0") are used. Otherwise the end-card click URL and events are used. The OMID click
	 * is recorded after the base handling.
	 */
	@Override
	public void handleClick(@Nullable String event, AdContext context) {
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			event = adParams.getVideoClickUrl();

			String val = eventValue();
			for (String type : adParams.getVideoClickEvents()) {
				trackEventWithValue(type, val);
			}
		} else {
			event = adParams.getEndCardClickUrl();

			for (String s : adParams.getEndCardClickEvents()) {
				trackEvent(s);
			}
		}

		notifyClicked();

		super.handleClick(event, adContext);
		if (trackingEvents != null) trackingEvents.onClick();
	}

	@Override
	public void onProgress(int current, int duration) {
		// Remaining time, for example duration 30000 and current 12000 give 18000.
		int left = duration - current;

		if (playerStateTracker != null) playerStateTracker.updateProgress(left);

		// With skipAfterMs 5000, the first callback whose current exceeds 5000 notifies once, and
		// then -1 disables the check.
		if (skipAfterMs >= 0 && current > skipAfterMs) {
			playerStateTracker.notifySkippable();
			skipAfterMs = -1;
		}

		if (videoPlayer != null) checkViewability(current, videoPlayer.getDuration());

		trackProgress(current);

		// fire the progress events whose time has passed, each only once
		List<ProgressEvent> toRemove = new ArrayList<>();
		// Fired events are collected and removed after the loop, because removing inside the
		// for-each would throw ConcurrentModificationException. An event at 7500 fires on the
		// first tick past 7500.
		for (ProgressEvent progressEvent : progressEvents) {
			if (current > progressEvent.timeMs) {
				trackEvent(progressEvent.event);
				toRemove.add(progressEvent);
			}
		}
		progressEvents.removeAll(toRemove);
		// OMID progress is in seconds, for example 12000 ms becomes 12.0.
		if (trackingEvents != null) trackingEvents.onProgress(current / 1000f, adParams.getDuration());

		// Reapplies the tracker's mute state to the player every tick without sending mute or
		// unmute events.
		setVolumeState(playerStateTracker.isMuted(), false);
	}

	@Override
	public void onPageReady() {
		super.onPageReady();
		pageReady = true;
		// Supplies the pageReady precondition. notifyLoaded still waits if the OMID session is
		// pending.
		notifyLoaded();
	}

	public void closeAd() {
		notifyClosing();

		// The close event always carries the value "0" from eventValue.
		trackEventWithValue("close", eventValue());

		finishAd();
	}

	/**
	 * The user-driven path sends mute or unmute tracking and the OMID volume change, unlike the
	 * silent syncs in onProgress and onPrepared.
	 */
	public void setMuted(boolean muted) {
		setVolumeState(muted, true);
		if (trackingEvents != null) trackingEvents.onVolumeChanged(muted);
	}

	/**
	 * Ends playback as skipped, with the end card or close plus the skip event, then sends the
	 * skip notifications.
	 */
	public void replay() {
		completePlayback(true);

		notifySkipped();
		if (trackingEvents != null) trackingEvents.onSkipped();
	}

	@Override
	public void destroy() {
		super.destroy();

		if (focusHelper != null && focusHelper.size() > 0) ErrorReporter.report(focusHelper);

		// finish the ad session one second later
		new Handler(Looper.getMainLooper()).postDelayed(new AdSessionFinisher(adSession), 1000);

		adSession = null;
		trackingEvents = null;

		releasePlayer();

		removeWebView();

		playerStateTracker.stop();
		playerStateTracker.reset();
	}

	@Override
	public void onPause() {
		// The player is always paused, but pause tracking is sent only while playback hasn't
		// finished.
		super.onPause();
		if (videoPlayer != null) videoPlayer.pause();
		if (finished) return;
		trackEvent("pause");
		if (trackingEvents != null) trackingEvents.onPause();
	}

	@Override
	public void onCompletion() {
		// Runs first, so without an end card the ad is closed and finished before "complete" and
		// the other completion tracking are sent.
		completePlayback(false);

		trackEvent("complete");

		trackCompletion();
		notifyCompleted();

		if (trackingEvents != null) trackingEvents.onComplete();
	}

	@Override
	public void onPrepared() {
		prepared = true;

		// Dereferences videoPlayer, so this assumes it is called by the live player.
		playerStateTracker.setVideoSize(videoPlayer.getVideoSize().width, videoPlayer.getVideoSize().height, adContext.getScaleMode());

		long duration = videoPlayer.getDuration();

		// 30000 ms for a rewarded fullscreen context, 5000 ms for anything else.
		skipAfterMs = adContext instanceof FullscreenAdContext && ((FullscreenAdContext) adContext).isRewarded() ? 30000 : 5000;

		// Rebuilt from the actual duration on every preparation, so a restart re-arms all progress
		// and quartile events.
		progressEvents = ProgressEvent.create((int) duration, adParams.getProgressTrackers(), adParams.getQuartileTrackers(), adParams.getSkipOffset());
		playerStateTracker.setDuration((int) duration);

		attachSurface(playerStateTracker.getSurface());

		registerViews(null, playerStateTracker.getView());

		notifyPrepared();

		setVolumeState(playerStateTracker.isMuted(), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The surface is attached again only on devices that Capabilities flags for a reset and
		// only when the tracker has no surface.
		if (Capabilities.needsSurfaceReset() && !playerStateTracker.hasSurface()) {
			attachSurface(playerStateTracker.getSurface());
		}
		// send "resume" only if not finished
		if (finished) return;
		trackEvent("resume");
		if (trackingEvents != null) trackingEvents.onResume();
	}

	@Override
	public void prepare() {
		super.prepare();
		videoUrl = adParams.getVideoUrl();
		jsUrl = adParams.getJsUrl();

		// The PlaybackFocusHelper exists only when the video URL is present, and destroy checks it
		// for null.
		if (videoUrl != null) {
			focusHelper = new PlaybackFocusHelper(videoUrl);
		} else {
			new ErrorEvent(ErrorCode.MISSING_SOURCE);
		}

		if (jsUrl != null) JsLoader.preload(jsUrl, context);
	}

	@Override
	public void restart(int i) {
		// finished is cleared right away, while the new player is created 100 ms later.
		// notifyRestarted therefore fires before the new player exists.
		finished = false;
		adContext.postDelayed(() -> createPlayer(), 100);
		notifyRestarted();
	}

	/**
	 * Always returns "0".
	 */
	private String eventValue() {
		return String.valueOf(0);
	}

	@Override
	public void onExposureChanged(float exposure, int reason) {
		updateExposure(exposure, reason);
	}

	/**
	 * These player callbacks pass their arguments unchanged to the listener's own defaults.
	 */
	@Override
	public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
		VideoPlayer.Listener.super.onAudioAttributesChanged(audioAttributes);
	}

	@Override
	public void onAvailableCommandsChanged(Player.Commands commands) {
		VideoPlayer.Listener.super.onAvailableCommandsChanged(commands);
	}

	@Override
	public void onCues(List<Cue> list) {
		VideoPlayer.Listener.super.onCues(list);
	}

	@Override
	public void onCues(CueGroup cueGroup) {
		VideoPlayer.Listener.super.onCues(cueGroup);
	}

	@Override
	public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
		VideoPlayer.Listener.super.onDeviceInfoChanged(deviceInfo);
	}

	@Override
	public void onDeviceVolumeChanged(int volume, boolean muted) {
		VideoPlayer.Listener.super.onDeviceVolumeChanged(volume, muted);
	}

	@Override
	public void onEvents(Player player, Player.Events events) {
		VideoPlayer.Listener.super.onEvents(player, events);
	}

	@Override
	public void onIsLoadingChanged(boolean isLoading) {
		VideoPlayer.Listener.super.onIsLoadingChanged(isLoading);
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		VideoPlayer.Listener.super.onIsPlayingChanged(isPlaying);
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		VideoPlayer.Listener.super.onLoadingChanged(isLoading);
	}

	@Override
	public void onMediaItemTransition(MediaItem mediaItem, int reason) {
		VideoPlayer.Listener.super.onMediaItemTransition(mediaItem, reason);
	}

	@Override
	public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
		VideoPlayer.Listener.super.onMediaMetadataChanged(mediaMetadata);
	}

	@Override
	public void onMetadata(Metadata metadata) {
		VideoPlayer.Listener.super.onMetadata(metadata);
	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
		VideoPlayer.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		VideoPlayer.Listener.super.onPlaybackParametersChanged(playbackParameters);
	}

	@Override
	public void onPlaybackStateChanged(int state) {
		VideoPlayer.Listener.super.onPlaybackStateChanged(state);
	}

	@Override
	public void onPlaybackSuppressionReasonChanged(int reason) {
		VideoPlayer.Listener.super.onPlaybackSuppressionReasonChanged(reason);
	}

	@Override
	public void onPlayerError(PlaybackException error) {
		VideoPlayer.Listener.super.onPlayerError(error);
	}

	@Override
	public void onPlayerErrorChanged(PlaybackException error) {
		VideoPlayer.Listener.super.onPlayerErrorChanged(error);
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state) {
		VideoPlayer.Listener.super.onPlayerStateChanged(playWhenReady, state);
	}

	@Override
	public void onPositionDiscontinuity(int reason) {
		VideoPlayer.Listener.super.onPositionDiscontinuity(reason);
	}

	@Override
	public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
		VideoPlayer.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
	}

	@Override
	public void onRenderedFirstFrame() {
		VideoPlayer.Listener.super.onRenderedFirstFrame();
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
		VideoPlayer.Listener.super.onRepeatModeChanged(repeatMode);
	}

	@Override
	public void onSkipSilenceEnabledChanged(boolean enabled) {
		VideoPlayer.Listener.super.onSkipSilenceEnabledChanged(enabled);
	}

	@Override
	public void onSurfaceSizeChanged(int width, int height) {
		VideoPlayer.Listener.super.onSurfaceSizeChanged(width, height);
	}

	@Override
	public void onTimelineChanged(Timeline timeline, int reason) {
		VideoPlayer.Listener.super.onTimelineChanged(timeline, reason);
	}

	@Override
	public void onTracksChanged(Tracks tracks) {
		VideoPlayer.Listener.super.onTracksChanged(tracks);
	}

	@Override
	public void onVideoSizeChanged(VideoSize videoSize) {
		VideoPlayer.Listener.super.onVideoSizeChanged(videoSize);
	}

	@Override
	public void onVolumeChanged(float volume) {
		VideoPlayer.Listener.super.onVolumeChanged(volume);
	}

	/**
	 * A new surface goes through the same prepared gate as onPrepared.
	 */
	@Override
	public void onSurfaceReady(Surface surface) {
		attachSurface(surface);
	}

	@Override
	protected WebView createWebView() {
		return new AdWebView(adContext.getActivity(), adContext);
	}

	/**
	 * Keeps its own reference to the session so the delayed finish works after the presenter has
	 * dropped it. A null session is ignored.
	 */
	private class AdSessionFinisher implements Runnable {

		private final AdSession session;

		public AdSessionFinisher(AdSession session) {
			this.session = session;
		}

		@Override
		public void run() {
			if (session != null) session.finish();
		}
	}
}
