package app.ui;

import android.webkit.ValueCallback;

import com.example.tvapp.WebViewActivity;

/**
 * Callback for scripts whose result is not needed. Both modes read the value and discard it.
 */
public final class JsResultSink implements ValueCallback {
    public final int mode;

    public JsResultSink(int mode) {
        this.mode = mode;
    }

    public final void onReceiveValue(Object obj) {
        switch (this.mode) {
            case 0: {
                String value = (String) obj;
                int flag = WebViewActivity.defaultFlag;
                return;
            }
            default: {
                String value = (String) obj;
                int flag = PlayerWebViewClient.ZERO;
                return;
            }
        }
    }
}
