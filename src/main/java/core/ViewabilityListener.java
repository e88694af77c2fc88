package core;

import java.util.List;

/**
 * The tracking URLs that ViewabilityTracker sends once, for a view that was seen or was not.
 */
public interface ViewabilityListener {

    List<String> visibleEvents();

    List<String> hiddenEvents();
}
