package events;

import app.video.Logger;

import errors.ErrorCode;

/**
 * An error of the ad, logged when it is raised.
 */
public class ErrorEvent {

    public ErrorEvent(ErrorCode code) {
        Logger.error("ErrorEvent", code.name());
    }
}
