package dortanex.tech.dsp.presentation.ads;

import androidx.annotation.NonNull;

import c.d_2;

import java.io.IOException;

import lf.b0_2;
import lf.e_2;
import lf.f_2;

import dortanex.tech.dsp.domain.usecases.ResponseParser;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdResponseListener;

/**
 * Passes the HTTP result to an AdResponseListener. The parse result may be null, and the delegate
 * handles that.
 */
public final class AdRequestCallback implements f_2 {

    final AdResponseListener delegate;
    final BaseAd host;

    public AdRequestCallback(BaseAd host, AdResponseListener delegate) {
        this.host = host;
        this.delegate = delegate;
    }

    @Override
    public void onFailure(@NonNull e_2 call, @NonNull IOException e) {
        // Transport failures skip parsing.
        delegate.onFailure(e);
    }

    @Override
    public void onResponse(@NonNull e_2 call, @NonNull b0_2 response) {
        ResponseParser responseParser = new ResponseParser();
        AdContent adContent = responseParser.parse(response, new d_2());

        delegate.handleResponse(adContent);
    }
}
