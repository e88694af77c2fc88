/*
 * Wraps a Media3 ExoPlayer that streams one URL through OkHttp and a disk cache shared by all
 * instances, and turns player events into calls on the supplied Listener. The constructor builds
 * the data-source chain, sets audio attributes and repeat mode, and attaches a state listener that
 * toggles the focus helper. It then sets the media item and prepares it. play and pause start and
 * cancel a once-per-second progress task posted on a Handler, and release cancels that task and
 * frees the player.
 */
package app.video;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.DefaultLoadControl;

import playback.AudioUtils;
import playback.PlaybackFocusHelper;

import java.io.File;
import java.io.IOException;

import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import okhttp3.OkHttpClient;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import reporting.ErrorReporter;

import androidx.media3.database.StandaloneDatabaseProvider;

import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import androidx.media3.datasource.okhttp.OkHttpDataSource;

public class VideoPlayer {
    private final ExoPlayer player;
    private final Listener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * progress ticks run on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while the player is ready or buffering, so the chain
            // ends on its own once playback idles or ends, until play posts it again.
            int playbackState = player.getPlaybackState();
            if (playbackState == ExoPlayer.STATE_READY || playbackState == ExoPlayer.STATE_BUFFERING) {
                listener.onProgress((int) player.getCurrentPosition(), (int) player.getDuration());
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Static, so every instance reads and writes one SimpleCache; it is created lazily by
     * getCache.
     */
    private static Cache cache;

    private static final String tag = "VideoPlayer";

    public VideoPlayer(@NonNull Context context, @NonNull String url,
                       @NonNull PlaybackFocusHelper focus, @NonNull Listener listener) {
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .build();

        OkHttpDataSource.Factory upstreamFactory = new OkHttpDataSource.Factory(okHttpClient);
        // Reads hit the cache first and fall back to the OkHttp source; FLAG_IGNORE_CACHE_ON_ERROR
        // makes a cache failure bypass the cache for that request instead of failing playback.
        CacheDataSource.Factory cacheDataSourceFactory =
                new CacheDataSource.Factory()
                        .setCache(VideoPlayer.getCache(context))
                        .setUpstreamDataSourceFactory(upstreamFactory)
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                        .setEventListener(
                                new CacheDataSource.EventListener() {
                                    @Override
                                    public void onCacheIgnored(int reason) {
                                        // Only bypasses caused by an error are reported, tagged
                                        // with the URL; other ignore reasons pass silently.
                                        if (reason == CacheDataSource.CACHE_IGNORED_REASON_ERROR) {
                                            ErrorReporter.report(
                                                    new IOException("Cache ignored error"), url);
                                        }
                                    }

                                    @Override
                                    public void onCachedBytesRead(
                                            long cacheSizeBytes, long cachedBytesRead) {
                                        Log.d(tag, "Cached bytes read: " + cachedBytesRead);
                                    }
                                });
        this.listener = listener;
        // Routing the caching factory through DefaultMediaSourceFactory makes every media source
        // this player builds load through the cache.
        this.player = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(context).setDataSourceFactory(cacheDataSourceFactory))
                .setLoadControl(new DefaultLoadControl())
                .build();

        // Passing true lets ExoPlayer handle audio focus itself with these attributes.
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .setUsage(C.USAGE_MEDIA)
                        .build(),
                true);

        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The focus helper is activated while buffering and deactivated on ready or ended;
                // idle leaves it unchanged.
                switch (state) {
                    case ExoPlayer.STATE_READY -> {
                        if (focus.isActive()) {
                            focus.deactivate();
                        }
                        listener.onPrepared();
                    }
                    case ExoPlayer.STATE_BUFFERING -> {
                        if (!focus.isActive()) {
                            focus.activate();
                        }
                    }
                    // onCompletion is delivered before focus is released.
                    case ExoPlayer.STATE_ENDED -> {
                        listener.onCompletion();
                        if (focus.isActive()) {
                            focus.deactivate();
                        }
                    }
                }
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Throwable cause = error.getCause();
                // Errors whose cause is an IOException are only logged and reported, and never
                // reach listener.onError; every other error goes to the listener.
                if (cause instanceof IOException) {
                    Log.e(tag, "Caching error detected: " + cause.getMessage());
                    ErrorReporter.report((Exception) cause, url);
                } else {
                    Log.e(tag, "Player error: " + error.getMessage());
                    VideoPlayer.this.listener.onError(error);
                }
            }
        });

        // prepare starts loading at once, but playback waits for play because the player is not
        // told to play when ready.
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    static String getTag() {
        return tag;
    }

    /**
     * Synchronized so concurrent first calls create a single SimpleCache, since one cache
     * directory must not be opened by two SimpleCache instances.
     */
    public static synchronized Cache getCache(Context context) {
        if (VideoPlayer.cache == null) {
            final File cacheDir = new File(context.getCacheDir(), "video_cache");
            final StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);
            final LeastRecentlyUsedCacheEvictor cacheEvictor =
                    new LeastRecentlyUsedCacheEvictor(100 * 1024 * 1024);

            VideoPlayer.cache = new SimpleCache(cacheDir, cacheEvictor, databaseProvider);
        }
        return VideoPlayer.cache;
    }

    public void detachListener() {
        player.removeListener(listener);
    }

    public int getDuration() {
        return (int) player.getDuration();
    }

    public void setMuted(boolean muted) {
        // Unmuting restores AudioUtils.getVolume() rather than a remembered level; the listener
        // then gets the applied volume and the current position in milliseconds.
        float volume = muted ? 0.0f : AudioUtils.getVolume();
        player.setVolume(volume);
        listener.onVolumeAdjusted(volume, (int) player.getCurrentPosition());
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void play() {
        if (!isPlaying()) {
            player.play();
            // Clearing pending ticks before posting keeps at most one progress chain, with the
            // first tick one second after play.
            handler.removeCallbacks(progressUpdater); // ensure no duplicates
            handler.postDelayed(progressUpdater, 1000);
        }
    }

    public void pause() {
        if (isPlaying()) {
            // The tick is cancelled before pausing so no further progress reports arrive while
            // paused.
            handler.removeCallbacks(progressUpdater);
            player.pause();
        }
    }

    public void release() {
        // Cancelling first stops a pending tick from querying the released player.
        handler.removeCallbacks(progressUpdater);
        player.release();
    }

    /**
     * Callbacks fed by this wrapper; positions and durations are player milliseconds narrowed to
     * int.
     */
    public interface Listener extends Player.Listener {
        void onVolumeAdjusted(float volume, int position);

        void onProgress(int position, int duration);

        void onCompletion();

        void onError(Exception e);

        void onPrepared();
    }

    public void setSurface(Surface surface) {
        // Passing null detaches the current surface from video output.
        player.setVideoSurface(surface);
    }

    public VideoSize getVideoSize() {
        return player.getVideoSize();
    }
}
