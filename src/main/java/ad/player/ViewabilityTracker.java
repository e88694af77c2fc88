/*
 * Once reported progress reaches 2000 ms, the view's visible fraction is measured on a pool thread
 * and sends either the visible events (fraction above 0.5) or the hidden events, once only.
 */
package ad.player;

import android.view.View;

import app.video.ViewabilityCalculator;

import core.ViewabilityListener;

import tracking.EventSender;

import util.ThreadPool;

class ViewabilityTracker {

    private View view;
    private boolean impressed;
    private final ViewabilityListener listener;

    private void reportEvents() {
        for (String event : ViewabilityCalculator.measure(view).visibleFraction() > 0.5 ? listener.visibleEvents() : listener.hiddenEvents()) {
            EventSender.send(event, "");
        }
    }

    void onProgress(int progress) {
        if (impressed || progress < 2000) return;
        // impressed is set right after queuing, so later calls return even before the task runs.
        // setView must have been called first.
        ThreadPool.get().execute(this::reportEvents);
        impressed = true;
    }

    ViewabilityTracker(ViewabilityListener listener) {
        this.listener = listener;
    }

    void setView(View view) {
        this.view = view;
    }
}
