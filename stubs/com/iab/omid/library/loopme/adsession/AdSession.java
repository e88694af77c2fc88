/*
 * Stand-in for the OMID SDK's AdSession: the OMID SDK isn't served. It keeps the session's state
 * and prints what the ad reports to it; nothing is measured.
 */
package com.iab.omid.library.loopme.adsession;

import android.view.View;

import java.util.List;

public final class AdSession {

    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    public static AdSession createAdSession(List<VerificationScriptResource> resources) {
        AdSession session = new AdSession();
        session.record("created with " + resources.size() + " verification script(s) " + resources);
        return session;
    }

    public void start() {
        started = true;
        record("started");
    }

    public void registerAdView(View adView) {
        record("ad view " + adView.getClass().getSimpleName());
    }

    public void finish() {
        record("finished");
        finished = true;
    }

    private void record(String event) {
        if (finished) throw new IllegalStateException("AdSession finished");
        System.out.println("[omid] " + event);
    }

    /**
     * The stand-in's own: the ad's and the video's events, which count only while the session
     * runs.
     */
    public void recordEvent(String event) {
        if (!started) throw new IllegalStateException("AdSession not started");
        record(event);
    }
}
