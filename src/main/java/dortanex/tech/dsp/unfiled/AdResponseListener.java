package dortanex.tech.dsp.unfiled;

/**
 * Receives the result of one asynchronous step: a fetch, a layout or an advertising id load.
 */
public abstract class AdResponseListener<T> {

    public abstract void onSuccess(T result);

    /** Failures are dropped unless a listener takes them. */
    public void onError(Throwable error) {
    }
}
