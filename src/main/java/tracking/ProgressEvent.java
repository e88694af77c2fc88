package tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tracking event that is due once playback passes timeMs.
 */
public class ProgressEvent {

    /**
     * A progress tracker at this offset is due at the skip offset.
     */
    private static final int AT_SKIP_OFFSET = -1;

    public final int timeMs;
    public final String event;

    private ProgressEvent(int timeMs, String event) {
        this.timeMs = timeMs;
        this.event = event;
    }

    /**
     * The events of one playback of duration ms: quartile tracker i at i quarters of it (start,
     * first quartile, midpoint, third quartile), and each progress tracker at its offset in ms.
     * skipOffset is in seconds.
     */
    public static List<ProgressEvent> create(int duration, Map<Integer, String> progressTrackers, List<String> quartileTrackers, int skipOffset) {
        List<ProgressEvent> events = new ArrayList<>();
        for (int i = 0; i < quartileTrackers.size(); i++) {
            events.add(new ProgressEvent(duration * i / 4, quartileTrackers.get(i)));
        }
        for (Map.Entry<Integer, String> tracker : progressTrackers.entrySet()) {
            int offset = tracker.getKey();
            events.add(new ProgressEvent(offset == AT_SKIP_OFFSET ? skipOffset * 1000 : offset, tracker.getValue()));
        }
        return events;
    }
}
