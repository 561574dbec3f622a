/*
 * Callback for a JavaScript evaluation result; both mode values receive the string and return
 * without acting on it, so the result is discarded.
 */
package app.ui;

import android.webkit.ValueCallback;

public final class JsResultSink implements ValueCallback<String> {
    public final int mode;

    public JsResultSink(int mode) {
        this.mode = mode;
    }

    public final void onReceiveValue(String result) {
        switch (this.mode) {
            case 0: {
                String value = (String) result;
                return;
            }
            default: {
                String value = (String) result;
                return;
            }
        }
    }
}
