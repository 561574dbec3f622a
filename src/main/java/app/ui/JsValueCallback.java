/*
 * Receives the result of a WebView JavaScript evaluation and acts on it in one of two ways picked
 * by mode. Mode 0 treats target as a Boolean callback and reports whether the result lacks a
 * "no-video" marker. Any other mode treats target as a WebView, reads an iframeSrc field from a
 * JSON object result, and loads that URL. target must have the type its mode expects, or the cast
 * fails.
 */
package app.ui;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class JsValueCallback implements ValueCallback<String> {
    public final int mode;
    public final Object target;

    public JsValueCallback(int mode, Object target){
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceiveValue(String rawValue) {
        boolean skip;
        boolean hasVideo = true;
        int mode = this.mode;
        Object target = this.target;
        switch (mode){
            case 0:
                Function1<Boolean, ?> callback = (Function1<Boolean, ?>) target;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                // A null result, or any text containing "no-video" whether quoted or not, reports
                // false. Everything else, including an empty string, reports true.
                if (rawValue == null || rawValue.equals("\"no-video\"") || rawValue.contains("no-video")) {
                    hasVideo = false;
                }
                callback.invoke(hasVideo);
                return;

            default:
                WebView webView = (WebView) target;
                String result = rawValue;
                if (result == null) {
                    return;
                }
                if (result.length() == 0) {
                    return;
                }

                // Any failure while parsing, such as invalid JSON, is swallowed and nothing is
                // loaded.
                try {
                    // The script result arrives as a quoted JSON string; unquote and unescape it
                    if (result.startsWith("\"") && result.endsWith("\"")) {
                        String unquoted = result.substring(1, result.length() - 1);
                        Intrinsics.checkNotNullExpressionValue(unquoted, "substring(...)");
                        // Only these three escapes are undone, in this order. Example: inner text
                        // {\"iframeSrc\":\"\/\/h\/v\"} becomes {"iframeSrc":"//h/v"}.
                        result = unquoted.replace("\\\"", "\"").replace("\\\\", "\\").replace("\\/", "/");
                    }
                    // Only an object result is used; any other shape ends quietly.
                    if (result.startsWith("{")) {
                        String iframeSrc = new JSONObject(result).optString("iframeSrc", "");
                        Intrinsics.checkNotNull(iframeSrc);
                        if (iframeSrc.length() > 0) {
                            // A source containing "loading" or "buffer" anywhere is skipped.
                            if (!iframeSrc.contains("loading") && !iframeSrc.contains("buffer")) {
                                skip = false;
                            } else {
                                skip = true;
                            }
                            if (!skip) {
                                if (iframeSrc.startsWith("//")) {
                                    iframeSrc = "https:".concat(iframeSrc);
                                }
                                // With a null WebView the URL is simply dropped.
                                if (webView != null) {
                                    webView.loadUrl(iframeSrc);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
}
