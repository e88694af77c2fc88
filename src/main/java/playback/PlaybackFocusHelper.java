package playback;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps how long one video's player waited for data: activate when it starts buffering,
 * deactivate once it can play again. Each finished wait is an entry, in ms.
 */
public class PlaybackFocusHelper {

    private final String url;
    private final List<Long> waits = new ArrayList<>();
    private long activatedAt = -1;

    public PlaybackFocusHelper(String url) {
        this.url = url;
    }

    public boolean isActive() {
        return activatedAt >= 0;
    }

    public void activate() {
        activatedAt = SystemClock.elapsedRealtime();
    }

    public void deactivate() {
        waits.add(SystemClock.elapsedRealtime() - activatedAt);
        activatedAt = -1;
    }

    public int size() {
        return waits.size();
    }

    @Override
    public String toString() {
        return url + " buffered " + waits + " ms";
    }
}
