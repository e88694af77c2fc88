/*
 * Stand-in for the OMID SDK's MediaEvents (the OMID SDK isn't served): hands the video's
 * playback events to its AdSession stand-in.
 */
package com.iab.omid.library.loopme.adsession.media;

import com.iab.omid.library.loopme.adsession.AdSession;

public final class MediaEvents {

    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    public static MediaEvents createMediaEvents(AdSession session) {
        return new MediaEvents(session);
    }

    /**
     * Duration and volume pass unchecked here and in volumeChange, whereas the OMID SDK rejects a
     * non-positive duration or a volume outside 0 to 1.
     */
    public void start(float duration, float volume) {
        session.recordEvent("start, " + duration + " s at volume " + volume);
    }

    public void firstQuartile() {
        session.recordEvent("first quartile");
    }

    public void midpoint() {
        session.recordEvent("midpoint");
    }

    public void thirdQuartile() {
        session.recordEvent("third quartile");
    }

    public void complete() {
        session.recordEvent("complete");
    }

    public void pause() {
        session.recordEvent("pause");
    }

    public void resume() {
        session.recordEvent("resume");
    }

    public void skipped() {
        session.recordEvent("skipped");
    }

    public void volumeChange(float volume) {
        session.recordEvent("volume " + volume);
    }

    public void adUserInteraction() {
        session.recordEvent("click");
    }
}
