/*
 * Checks CountdownTimer on the main looper's virtual clock: time spent paused does not count
 * toward the duration, and after cancel a resume does not restart the timer.
 */
package dortanex.tech.dsp.unfiled;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

    @Test
    public void pausedTimeDoesNotCountAndCancelStopsForGood() {
        // A one-element array, so the anonymous subclasses can increment it.
        int[] finished = {0};
        CountdownTimer timer = new CountdownTimer(1000, 100) {
            @Override public void onFinish() { finished[0]++; }
        };
        timer.start();
        // Traced: 600 ms run, then a 2000 ms pause that does not count, then 300 ms for 900 of
        // 1000 with no finish; 200 ms more gives 1100, so it finishes exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        timer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, finished[0]);
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, finished[0]);

        CountdownTimer cancelled = new CountdownTimer(100, 10) {
            @Override public void onFinish() { finished[0]++; }
        };
        cancelled.start();
        cancelled.cancel();
        // Resume after cancel starts nothing, so the count stays at 1 even after 500 ms.
        cancelled.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, finished[0]);
    }
}
