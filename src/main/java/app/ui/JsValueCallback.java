package app.ui;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.example.tvapp.WebViewActivity;

import org.json.JSONObject;

/**
 * Mode 0 reports to a callback whether the page has video. Any other mode reads "iframeSrc" from
 * the script result and loads it into the web view.
 */
public final class JsValueCallback implements ValueCallback {
    public final int mode;
    public final Object target;

    public JsValueCallback(int mode, Object target){
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceiveValue(Object rawValue) {
        boolean skip;
        boolean hasVideo = true;
        int mode = this.mode;
        Object target = this.target;
        switch (mode){
            case 0:
                k3.l_2 callback = (k3.l_2) target;
                String str = (String) rawValue;
                int flag = WebViewActivity.DEFAULT_FLAG;
                x2.j_2.S(callback, "$callback");
                // A null result, or one marked "no-video", reports false. Any other value reports
                // true.
                if (str == null || x2.j_2.i(str, "\"no-video\"") || q3.m_2.F2(str, "no-video", false)) {
                    hasVideo = false;
                }
                callback.invoke(hasVideo);
                return;

            default:
                WebView webView = (WebView) target;
                String result = (String) rawValue;
                int flags = IframeWebViewClient.DEFAULT_FLAGS;
                // A null or empty result is dropped without loading anything.
                if (result == null) {
                    return;
                }
                if (result.length() == 0) {
                    return;
                }

                try {
                    // The script result arrives as a quoted JSON string; unquote and unescape it
                    if (q3.m_2.e3(result, "\"", false) && q3.m_2.H2(result, "\"", false)) {
                        String substring = result.substring(1, result.length() - 1);
                        x2.j_2.R(substring, "substring(...)");
                        result = q3.m_2.Z2(q3.m_2.Z2(q3.m_2.Z2(substring, "\\\"", "\"", false), "\\\\", "\\", false), "\\/", "/", false);
                    }
                    if (q3.m_2.e3(result, "{", false)) {
                        String optString = new JSONObject(result).optString("iframeSrc", "");
                        x2.j_2.N(optString);
                        if (optString.length() > 0) {
                            // A source that mentions "loading" or "buffer" is not loaded.
                            if (!q3.m_2.F2(optString, "loading", false) && !q3.m_2.F2(optString, "buffer", false)) {
                                skip = false;
                            } else {
                                skip = true;
                            }
                            if (!skip) {
                                if (q3.m_2.e3(optString, "//", false)) {
                                    optString = "https:".concat(optString);
                                }
                                if (webView != null) {
                                    webView.loadUrl(optString);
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
                    e.getMessage();
                    return;
                }
        }
    }
}
