package dortanex.tech.dsp.presentation.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.security.SecureRandom;

import dortanex.tech.dsp.R;
import dortanex.tech.dsp.presentation.InformerController;
import dortanex.tech.dsp.unfiled.AdConfig;
import dortanex.tech.dsp.unfiled.AdContent;
import dortanex.tech.dsp.unfiled.BaseWebViewClient;
import dortanex.tech.dsp.unfiled.CountdownTimer;
import util.AdUtils;

public abstract class FullscreenAdActivity extends AppCompatActivity {
    private String adId;
    @Nullable
    public abstract AdContent getAdContent();
    public String getAdId() { return adId; }
    public abstract void finishAd();
    public BaseWebViewClient createWebViewClient() {
        return null;
    }
    public abstract void closeAd();
    @Nullable
    public abstract AdContent getFallbackAdContent();
    private AdConfig adConfig;
    private int closeAttempts = 0;
    private CountdownTimer countdownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adId = getIntent().getStringExtra("ID");
        int flags = getApplicationInfo().flags;
        if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        
        getOnBackPressedDispatcher().addCallback(this, new BackPressBlocker(this, true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void startCloseCountdown(long timeMs) {
        ConstraintLayout closeLayout = findViewById(R.id.close_layout);
        if (timeMs > 0) {
            closeLayout.setVisibility(View.INVISIBLE);
            countdownTimer = new FullscreenCountdownTimer(this, timeMs, 1, closeLayout);
            countdownTimer.start();
        } else {
            setCloseEnabled(randomChoice());
        }
    }

    public void setCloseProgress(int progress) {
        ((ProgressBar)findViewById(R.id.close_progress_bar)).setProgress(progress);
    }

    public boolean randomChoice() {
        return (new SecureRandom()).nextBoolean();
    }

    public void setCloseProgressVisibility(int visibility) {
        ((ProgressBar)findViewById(R.id.close_progress_bar)).setVisibility(visibility);
    }

    public void setCardRadius(float radius) {
        ((CardView)findViewById(R.id.card_view)).setRadius(radius);
    }

    private void setCloseEnabled(boolean enabled) {
        ConstraintLayout closeLayout = findViewById(R.id.close_layout);
        Button closeButton = findViewById(R.id.close_button);
        if (enabled) {
            closeLayout.setClickable(true);
            closeButton.setClickable(true);
            closeButton.setOnClickListener(v -> onCloseButtonClick(v));
        } else {
            closeLayout.setClickable(false);
            closeButton.setClickable(false);
        }
    }

    // From the second attempt on, the close button is always enabled.
    public void onCloseRequested() {
        if (closeAttempts < 2) {
            closeAttempts++;
            setCloseEnabled((closeAttempts >= 2 || randomChoice()));
        } else {
            setCloseEnabled(randomChoice());
        }
    }

    private void onCloseButtonClick(View v) {
        closeAd();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (countdownTimer != null) {
            countdownTimer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void layoutAd(AdContent adContent, float density) {
        CardView cardView = findViewById(R.id.card_view);
        LinearLayout calcContainer = findViewById(R.id.calc_container);
        if (adContent.isMarginSet()) {
            setViewMargins(calcContainer, adContent.getMargin(), density);
        } else {
            ViewTreeObserver vto = calcContainer.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new CardLayoutListener(this, calcContainer, adContent, density, cardView));
        }
    }

    public void setupSizes(AdContent adContent, float density) {
        setViewSize(findViewById(R.id.close_container), adContent.getCloseButtonSize() + 14, density);
        setViewSize(findViewById(R.id.close_button), adContent.getCloseButtonSize(), density);
    }

    public static int getCloseAttemptsOf(FullscreenAdActivity instance) {
        return instance.closeAttempts;
    }

    public void setViewWidth(View view, int width, float density) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = AdUtils.dpToPx(width, density);
        view.setLayoutParams(params);
    }

    public void setViewHeight(View view, int height, float density) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = AdUtils.dpToPx(height, density);
        view.setLayoutParams(params);
    }

    public void setViewSize(View view, int size, float density) {
        setViewWidth(view, size, density);
        setViewHeight(view, size, density);
    }

    public static void setViewMargins(View view, int margins, float density) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int scaledMargin = AdUtils.dpToPx(margins, density);
            p.setMargins(scaledMargin, scaledMargin, scaledMargin, scaledMargin);
            view.requestLayout();
        }
    }

    public static void setCloseEnabledFor(FullscreenAdActivity instance, boolean enabled) {
        instance.setCloseEnabled(enabled);
    }

    public void setupInformer() {
        if (adConfig.cabinetName.isEmpty()) {
            findViewById(R.id.informer_layout).setVisibility(View.GONE);
        } else {
            TextView informerText = findViewById(R.id.infromer_text);
            informerText.setText("Ad by " + adConfig.cabinetName);
            informerText.setVisibility(View.INVISIBLE);
            informerText.setOnClickListener(v -> openPublisherUrl(v));

            Button informer = findViewById(R.id.informer_button);
            InformerController informerController = new InformerController(informerText, this, false);
            informer.setOnClickListener(v -> toggleInformer(informer, informerController, v));
        }
    }

    private void openPublisherUrl(View view) {
        String url = adConfig.publisherUrl;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void toggleInformer(Button informer, InformerController informerController, View view) {
        if ("inactive".equals(informer.getTag())) {
            informer.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_action_informer_inactive));
            informer.setTag("active");
        } else {
            informer.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_action_informer_active));
            informer.setTag("inactive");
        }
        informerController.toggle();
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setupDebugButton() {
        Button debugButton = findViewById(R.id.debug_button);
        if(adConfig.isDebugMode) {
            debugButton.setOnClickListener(view -> showDebugMenu(debugButton, view));
        } else {
            debugButton.setVisibility(View.GONE);
            debugButton.setClickable(false);
        }
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    private void showDebugMenu(Button debugButton, View view) {
        PopupMenu popup = new PopupMenu(this, debugButton);
        popup.getMenuInflater().inflate(R.menu.debug_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> onDebugMenuItemClick(item));
        popup.show();
    }

    private boolean onDebugMenuItemClick(MenuItem item) {
        String title = String.valueOf(item.getTitle());
        if (getAdContent() == null) {
            return false;
        }
        if (title.equals(getResources().getString(R.string.copy_adm))) {
            copyToClipboard(getAdContent().getMarkup());
        }
        return true;
    }

    public void setAdvertiser(String advertiser) {
        ConstraintLayout advertiserContainer = findViewById(R.id.advertiser_container);
        TextView advertiserText = findViewById(R.id.advertiser);
        if (advertiser.isEmpty()) {
            advertiserContainer.setVisibility(View.GONE);
        } else {
            advertiserText.setText(advertiser);
        }
    }

    protected void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copied!", Toast.LENGTH_LONG).show();
    }

    public int getCloseAttempts() {
        return closeAttempts;
    }
}
