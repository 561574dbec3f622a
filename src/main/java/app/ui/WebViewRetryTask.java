/*
 * Delayed task that reruns extractVideoUrl on the stored WebView; every mode makes the same call.
 */
package app.ui;

import android.webkit.WebView;

import com.example.tvapp.WebViewActivity;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewRetryTask implements Runnable {
    public final WebViewActivity activity;
    public final int mode;
    public final WebView webView;

    public WebViewRetryTask(WebViewActivity webViewActivity, WebView webView, int mode) {
        this.mode = mode;
        this.activity = webViewActivity;
        this.webView = webView;
    }

    public final void run() {
        int mode = this.mode;
        WebView view = this.webView;
        WebViewActivity webViewActivity = this.activity;
        // VideoUrlCallback posts mode 0 after an unusable result and mode 1 after an exception;
        // both, and any other value, lead to the same extractVideoUrl call.
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(webViewActivity, "this$0");
                webViewActivity.extractVideoUrl(view);
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(webViewActivity, "this$0");
                webViewActivity.extractVideoUrl(view);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(webViewActivity, "this$0");
                webViewActivity.extractVideoUrl(view);
                return;
            }
        }
    }
}
