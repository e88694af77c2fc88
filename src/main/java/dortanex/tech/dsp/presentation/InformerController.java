package dortanex.tech.dsp.presentation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Shows and hides the informer's "Ad by ..." text when the informer button is pressed.
 */
public final class InformerController {
    private final TextView informerText;
    private final Context context;
    private boolean shown;

    public InformerController(TextView informerText, Context context, boolean shown) {
        this.informerText = informerText;
        this.context = context;
        this.shown = shown;
    }

    public void toggle() {
        shown = !shown;
        informerText.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }
}
