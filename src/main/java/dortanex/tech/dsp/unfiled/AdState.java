/*
 * Life stages of an ad, from idle through loading and showing to closed.
 */
package dortanex.tech.dsp.unfiled;

public enum AdState {
    IDLE, LOADING, LOADED, SHOWING, CLOSED
}
