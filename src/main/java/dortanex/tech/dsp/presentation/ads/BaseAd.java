/*
 * Base of each ad kind: builds the POST request to the ad server, keeps the ad's AdState, and
 * sends report and tracking hits. Construction inflates the subclass's layout and passes it to a
 * LayoutCallback, whose success starts the advertising id load on a background thread with an
 * IfaCallback. createAdRequest puts whatever ifa holds in the request, which is null until setIfa
 * is called. fetchAd sets LOADING; onAdLoaded sets LOADED; onAdShown sets SHOWING; failures set
 * IDLE or CLOSED. Each of these also relays to the app's listener on the UI thread.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import tracking.EventSender;

import util.WebViewSetup;

import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.AdRequest;
import dortanex.tech.dsp.unfiled.AdResponseListener;
import dortanex.tech.dsp.unfiled.AdState;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;
import dortanex.tech.dsp.unfiled.ReporterPayload;
import dortanex.tech.dsp.unfiled.RequestInfo;
import dortanex.tech.dsp.unfiled.VideoAdListener;

/**
 * One ad: its request to the ad server, its state, its reports and tracking, and the app's
 * callbacks. The constructor inflates the ad's layout and loads the advertising id.
 */
public abstract class BaseAd {
    private static final String TAG = "ad-sdk";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * A single static OkHttpClient serves every ad, so all calls share its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * uuid identifies this ad on the EventBus and in console logs; randomRequestID is the request
     * id used when createAdRequest is given none.
     */
    protected final String uuid = UUID.randomUUID().toString();
    protected final String randomRequestID = UUID.randomUUID().toString();
    @NonNull
    protected final AdConfig adConfig;
    /**
     * Held weakly so the ad does not keep a finished activity alive; notifyListener drops
     * callbacks once it is gone.
     */
    protected final WeakReference<Activity> activity;
    @Nullable
    protected VideoAdListener listener;
    protected AdState state = AdState.IDLE;
    @Nullable
    protected RequestInfo requestInfo;
    @Nullable
    protected View view;
    @Nullable
    private String ifa;

    public BaseAd(@NonNull AdConfig adConfig, @NonNull Activity activity) {
        this.adConfig = adConfig;
        this.activity = new WeakReference<>(activity);

        AdResponseListener<Object> ifaLoaded = new AdResponseListener<Object>() {
            @Override
            public void onSuccess(Object ifa) {
            }
        };
        // Once the layout is set, the advertising id is loaded off the UI thread, as Play services
        // requires.
        AdResponseListener<Object> layoutLoaded = new AdResponseListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                loadIfa(activity, new IfaCallback(BaseAd.this, ifaLoaded));
            }
        };
        // getLayoutId is abstract and is called here, before any subclass constructor body or
        // field initializer has run, so it must not depend on subclass fields.
        new LayoutCallback(this, layoutLoaded)
                .onSuccess(LayoutInflater.from(activity).inflate(getLayoutId(), null));
    }

    private static void loadIfa(Activity activity, AdResponseListener<Object> callback) {
        // A new thread per load, because getAdvertisingIdInfo blocks and must not run on the main
        // thread.
        new Thread(() -> {
            try {
                callback.onSuccess(AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId());
            } catch (Throwable e) {
                // Without Play services the request goes without an advertising id.
                Log.w(TAG, "Ifa not loaded: " + e);
                // Any failure, not only missing Play services, goes to the callback's onError, and
                // ifa stays unset.
                callback.onError(e);
            }
        }).start();
    }

    public void setListener(@Nullable VideoAdListener listener) {
        this.listener = listener;
    }

    public abstract void fetchAd(@NonNull Activity activity);

    public abstract void showAd(@NonNull Activity activity);

    public abstract int getLayoutId();

    public abstract int getAdType();

    public AdRequest createAdRequest(@NonNull Activity activity, @Nullable String requestId) {
        // Width and height are the screen's in pixels, not dp; for example, 1080 and 2340 on a
        // screen of that size.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new AdRequest(requestId != null ? requestId : randomRequestID, adConfig.adUnit, getAdType(), ifa,
                activity.getPackageName(), metrics.widthPixels, metrics.heightPixels);
    }

    public Request createRequest(@NonNull Activity activity, @NonNull AdRequest adRequest) {
        HttpUrl url = HttpUrl.get(adConfig.serverUrl).newBuilder()
                .addPathSegment("ad")
                .addPathSegment(adConfig.adUnit)
                .build();
        return new Request.Builder()
                .url(url)
                .post(RequestBody.create(new Gson().toJson(adRequest), JSON))
                .build();
    }

    /** Sends the request; the parsed response or the failure reaches listener on okhttp's thread. */
    public void fetchAd(@NonNull Request request, @NonNull AdResponseListener listener) {
        // The state stays LOADING until onAdLoaded or onAdLoadFailed changes it, and canShowAd is
        // false meanwhile.
        state = AdState.LOADING;
        client.newCall(request).enqueue(new AdRequestCallback(this, listener));
    }

    public boolean canShowAd() {
        return state == AdState.LOADED;
    }

    /** The creative's page: its markup in a body without margins, scaled to the screen. */
    public String getTemplate(@NonNull AdContent content, @NonNull String markup) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body{margin:0;padding:0;width:100%;height:100%;overflow:hidden}</style>"
                + "</head><body>" + markup + "</body></html>";
    }

    public void installWebView(@NonNull WebView webView, @Nullable BaseWebViewClient webViewClient) {
        WebViewSetup.apply(webView);
        // A null client leaves the web view's current client in place, as BarabanAd does for the
        // player page.
        if (webViewClient != null) webView.setWebViewClient(webViewClient);
    }

    public void trackView(@NonNull List<String> urls) {
        // Each URL is hit once with an empty body; clicks use the same loop.
        for (String url : urls) EventSender.send(url, "");
    }

    public void trackClick(@NonNull List<String> urls) {
        for (String url : urls) EventSender.send(url, "");
    }

    public void onTrackLoadStart(ReporterPayload payload) {
        report("load_start", payload, null);
    }

    public void onTrackAdLoaded(ReporterPayload payload) {
        report("loaded", payload, null);
    }

    public void onTrackAdLoadFailed(ReporterPayload payload, Throwable error) {
        report("load_failed", payload, error);
    }

    public void onTrackAdShown(ReporterPayload payload) {
        report("shown", payload, null);
    }

    public void onTrackAdShowFailed(ReporterPayload payload, Throwable error) {
        report("show_failed", payload, error);
    }

    public void onTrackAdClicked(ReporterPayload payload) {
        report("clicked", payload, null);
    }

    private void report(String event, ReporterPayload payload, @Nullable Throwable error) {
        // For example, event "shown" with request id r1 and info i gives
        // serverUrl/report/shown?requestId=r1&info=i; HttpUrl encodes the path segment and the
        // query values.
        HttpUrl.Builder url = HttpUrl.get(adConfig.serverUrl).newBuilder()
                .addPathSegment("report")
                .addPathSegment(event)
                .addQueryParameter("requestId", payload.requestId())
                .addQueryParameter("info", payload.info());
        // A failure adds its message as error; a null message adds the name without a value.
        if (error != null) url.addQueryParameter("error", error.getMessage());
        EventSender.send(url.build().toString(), "");
    }

    public void onAdLoaded() {
        state = AdState.LOADED;
        notifyListener(l -> l.onAdLoaded());
    }

    public void onAdLoadFailed(Throwable error, @Nullable RequestInfo requestInfo) {
        // A failed load returns to IDLE, while a failed show ends in CLOSED.
        state = AdState.IDLE;
        notifyListener(l -> l.onAdLoadFailed(error, requestInfo));
    }

    public void onAdShown() {
        state = AdState.SHOWING;
        notifyListener(l -> l.onAdShown());
    }

    public void onAdShowFailed(Throwable error) {
        state = AdState.CLOSED;
        notifyListener(l -> l.onAdShowFailed(error));
    }

    public void onAdClicked() {
        notifyListener(l -> l.onAdClicked());
    }

    public void onAdClosed() {
        state = AdState.CLOSED;
        notifyListener(l -> l.onAdClosed());
    }

    /** Runs the app's callback on the UI thread while there is a listener and an activity. */
    private void notifyListener(Consumer<VideoAdListener> callback) {
        // Both are read once into locals, so the UI-thread callback uses the listener seen here
        // even if destroyAd clears the field before it runs.
        Activity host = activity.get();
        VideoAdListener appListener = listener;
        // The app's callback runs on the UI thread even when this is reached from okhttp's thread
        // or the id thread.
        if (appListener != null && host != null) host.runOnUiThread(() -> callback.accept(appListener));
    }

    public void setIfa(@Nullable String ifa) {
        this.ifa = ifa;
    }

    public void setView(@Nullable View view) {
        this.view = view;
    }

    public void setRequestInfo(@Nullable RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public void destroyAd() {
        // Guarded because this ad may never have registered on the bus.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        state = AdState.CLOSED;
        listener = null;
        // Dropping listener and view stops further app callbacks and releases the inflated layout;
        // CLOSED makes canShowAd false.
        view = null;
    }
}
