/*
 * Stores a loaded View on a BaseAd through setView, then signals success to the wrapped listener
 * with a null result. That listener learns only that the layout is ready, not which view was set.
 */
package dortanex.tech.dsp.presentation.ads;

import android.util.Log;
import android.view.View;

import dortanex.tech.dsp.unfiled.AdResponseListener;

public final class LayoutCallback extends AdResponseListener {

    final BaseAd adViewHolder;
    final AdResponseListener callback;

    @Override
    public void onSuccess(Object o) {
        onLayoutLoaded((View) o);
    }

    public void onLayoutLoaded(View view) {
        adViewHolder.setView(view);

        Log.i("ad-sdk", "Layout loaded successfully");
        callback.onSuccess(null);
    }

    public LayoutCallback(BaseAd adViewHolder, AdResponseListener callback) {
        this.adViewHolder = adViewHolder;
        this.callback = callback;
    }
}
