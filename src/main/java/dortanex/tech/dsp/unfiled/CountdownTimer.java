package dortanex.tech.dsp.unfiled;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main looper that can be paused and resumed: onTick every countDownInterval
 * ms with the time left, then onFinish once. Paused time does not count.
 */
public abstract class CountdownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long countDownInterval;
    private long millisLeft;
    private long stopAt;
    private boolean running;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            millisLeft = stopAt - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                millisLeft = 0;
                running = false;
                finished = true;
                onFinish();
            } else {
                onTick(millisLeft);
                handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
            }
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = Math.max(1, countDownInterval);
    }

    public void start() {
        resume();
    }

    /** Stops the count, keeping the time left. */
    public void pause() {
        if (!running) return;
        handler.removeCallbacks(tick);
        millisLeft = Math.max(0, stopAt - SystemClock.elapsedRealtime());
        running = false;
    }

    /** Goes on from the time left; does nothing while running or once finished or cancelled. */
    public void resume() {
        if (running || finished) return;
        running = true;
        stopAt = SystemClock.elapsedRealtime() + millisLeft;
        handler.post(tick);
    }

    /** Stops for good: onFinish is not called. */
    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        finished = true;
    }

    public void onTick(long millisUntilFinished) {
    }

    public abstract void onFinish();
}
