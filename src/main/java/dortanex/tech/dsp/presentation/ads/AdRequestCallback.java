/*
 * Bridges an OkHttp request to an AdResponseListener. Transport failures go to onError, and every
 * received response, whatever its HTTP status, is parsed into AdContent and handed to onSuccess.
 */
package dortanex.tech.dsp.presentation.ads;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import dortanex.tech.dsp.domain.usecases.ResponseParser;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdResponseListener;

public final class AdRequestCallback implements Callback {

    final AdResponseListener delegate;
    final BaseAd host;

    public AdRequestCallback(BaseAd host, AdResponseListener delegate) {
        this.host = host;
        this.delegate = delegate;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        delegate.onError(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        ResponseParser responseParser = new ResponseParser();
        // Parsing runs on the OkHttp callback thread. Whatever the parser returns is passed on
        // unchecked; RewardedAdResponseHandler treats null and invalid content as failures.
        AdContent adContent = responseParser.parse(response, new Gson());

        delegate.onSuccess(adContent);
    }
}
