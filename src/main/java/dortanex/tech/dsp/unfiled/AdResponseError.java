package dortanex.tech.dsp.unfiled;

/**
 * The error that the ad server puts in a response instead of an ad.
 */
public final class AdResponseError {
    private String message;

    public String getMessage() {
        return message;
    }
}
