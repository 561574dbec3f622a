/*
 * Object exposed to page JavaScript; its single method forwards a request to the activity's UI
 * thread.
 */
package app.ui;

import android.webkit.JavascriptInterface;

import com.example.tvapp.WebViewActivity;

public final class WebViewJsBridge {
    public final WebViewActivity activity;

    public WebViewJsBridge(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @JavascriptInterface
    public final void hideLoadingOverlay() {
        // JavaScript interface calls arrive off the UI thread, so the work is posted with
        // runOnUiThread as WebViewActionRunnable mode 3.
        WebViewActivity webViewActivity = this.activity;
        webViewActivity.runOnUiThread(new WebViewActionRunnable(webViewActivity, 3));
    }
}
