package errors;

/**
 * Why a video ad failed, as the app hears it through AdContext.onAdError.
 */
public enum ErrorCode {
    PLAYER_ERROR, MISSING_SOURCE
}
