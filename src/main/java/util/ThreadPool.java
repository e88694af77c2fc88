package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background work of the video ad: tracking, script preloads, viewability checks. One worker,
 * so tracking leaves in the order it was sent.
 */
public final class ThreadPool {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ThreadPool() {
    }

    public static ExecutorService get() {
        return executor;
    }
}
