package dortanex.tech.dsp.unfiled;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
