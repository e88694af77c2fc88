/*
 * Stand-in for the OMID SDK's AdEvents (the OMID SDK isn't served): hands the ad's events to its
 * AdSession stand-in.
 */
package com.iab.omid.library.loopme.adsession;

public final class AdEvents {

    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        session.recordEvent("impression");
    }

    public void loaded(boolean skippable, float skipOffset) {
        session.recordEvent("loaded, skippable " + skippable + " after " + skipOffset + " s");
    }
}
