/*
 * Tracks one secondary slot of a BarabanAd. Each load result is stored in the host's baraban
 * collection at this slot's index and reported to the host's tracking. Once the collection holds
 * more entries than the secondary ad count, the host is told that the whole set has loaded.
 */
package dortanex.tech.dsp.presentation.ads;

import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.dsp.unfiled.RequestInfo;

public final class BarabanLoadListener implements AdLoadListener {

    final BarabanAd owner;
    final AdContent adResponse;
    final int index;
    final String fallbackId;

    public BarabanLoadListener(BarabanAd barabanAd, AdContent adResponse, int index, String fallbackId) {
        this.owner = barabanAd;
        this.adResponse = adResponse;
        this.index = index;
        this.fallbackId = fallbackId;
    }

    @Override
    public void onRequestStarted(@NonNull String id) {
        // The request start is tracked with the request id and report info of the content given at
        // construction.
        owner.hostAd.onTrackLoadStart(new ReporterPayload(adResponse.getRequestId(), adResponse.getReportInfo()));
    }

    @Override
    public void onAdLoaded(@NonNull String id, @NonNull AdContent adContent) {

    }

    @Override
    public void onLoaded(@NonNull String id,
                         @NonNull AdContent adResponse,
                         @NonNull WebView webView) {

        owner.hostAd.baraban.put(index, new LoadedBaraban(adResponse, webView));
        // The request id falls back to fallbackId when the loaded content has none, while the
        // report info always comes from the constructor's content.
        owner.hostAd.onTrackAdLoaded(new ReporterPayload(adResponse.getRequestId() == null ? fallbackId : adResponse.getRequestId(), this.adResponse.getReportInfo()));

        Log.i("adkit-dsp", "Baraban | Loaded success " + (index + 1) + "/" + (this.adResponse.getSecondaryAdCount()+ 1) + " (SECONDARY)");

        // Example: with a secondary count of 2, onAdLoaded fires when the third entry is stored.
        if (owner.hostAd.baraban.size() > this.adResponse.getSecondaryAdCount()) {
            owner.hostAd.onAdLoaded();
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull String id, @NonNull Throwable throwable) {

        // A null entry still marks this slot as settled, so failures count toward the same
        // completion check as successes.
        owner.hostAd.baraban.put(index, null);
        owner.hostAd.onTrackAdLoadFailed(new ReporterPayload(id, this.adResponse.getReportInfo()), throwable);

        Log.i("adkit-dsp", "Baraban | Loaded failed at index " + (index + 1) + ". " + index + "/" + (this.adResponse.getSecondaryAdCount()+ 1) + " (SECONDARY)");

        if (owner.hostAd.baraban.size() > this.adResponse.getSecondaryAdCount()) {
            owner.hostAd.onAdLoaded();
        }
    }

    @Override
    public void onRequestInfo(@NonNull RequestInfo requestInfo) {

    }
}
