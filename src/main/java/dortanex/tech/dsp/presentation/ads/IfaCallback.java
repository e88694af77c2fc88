/*
 * Stores a loaded ifa string on a BaseAd through setIfa, then passes the same string on to the
 * wrapped listener. The holder is therefore already updated when that listener runs.
 */
package dortanex.tech.dsp.presentation.ads;

import android.util.Log;

import dortanex.tech.dsp.unfiled.AdResponseListener;

public final class IfaCallback extends AdResponseListener {

    final BaseAd adViewHolder;
    final AdResponseListener callback;

    @Override
    public void onSuccess(Object o) {
        onIfaLoaded((String) o);
    }

    public void onIfaLoaded(String ifa) {
        adViewHolder.setIfa(ifa);

        Log.i("ad-sdk", "Ifa loaded successfully");
        callback.onSuccess(ifa);
    }

    public IfaCallback(BaseAd adViewHolder, AdResponseListener callback) {
        this.adViewHolder = adViewHolder;
        this.callback = callback;
    }
}
