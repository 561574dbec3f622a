/*
 * Receives the JavaScript result of a video URL probe in WebViewActivity and opens the URL when it
 * looks like a playable stream; otherwise it retries. Retries are counted in the activity's
 * retryCount. Once maxRetries is reached, retrying stops, playback is marked as started, the
 * loading overlay is hidden and the autoplay task is scheduled.
 */
package app.ui;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.example.tvapp.WebViewActivity;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class VideoUrlCallback implements ValueCallback<String> {
    public final WebViewActivity activity;
    public final WebView webView;

    public VideoUrlCallback(WebViewActivity webViewActivity, WebView webView) {
        this.activity = webViewActivity;
        this.webView = webView;
    }

    public final void onReceiveValue(String result) {
        // Read once, so the same limit applies to both the normal path and the exception path.
        int limit = this.activity.maxRetries;
        try {
            if (result != null) {
                if (result.length() != 0) {
                    // The JavaScript result arrives as a quoted, escaped JSON string
                    if (result.startsWith("\"") && result.endsWith("\"")) {
                        result = result.substring(1, result.length() - 1);
                        Intrinsics.checkNotNullExpressionValue(result, "substring(...)");
                    }
                    // Undoes JSON string escaping: \" becomes ", \\ becomes \ and \/ becomes /. A
                    // result such as {\"video\":\"...\"} therefore becomes a plain object literal.
                    String json = result.replace("\\\"", "\"").replace("\\\\", "\\").replace("\\/", "/");
                    // Anything that does not start with an object, such as an empty string or the
                    // null literal, falls through to the retry path.
                    if (json.startsWith("{")) {
                        JSONObject jsonObject = new JSONObject(json);
                        String videoUrl = jsonObject.optString("video", "");
                        String subtitleUrl = jsonObject.optString("subtitle", "");
                        Intrinsics.checkNotNull(videoUrl);
                        // A URL is accepted only if it starts with http and contains one of the
                        // listed host or type markers, such as .mp4, .m3u8 or cdn; any other URL
                        // counts as a failed attempt.
                        if (videoUrl.length() > 0 && videoUrl.startsWith("http") && (videoUrl.contains("bodaponi") || videoUrl.contains(".mp4") || videoUrl.contains(".m3u8") || videoUrl.contains("b-cdn.net") || videoUrl.contains("wiselife.blog") || videoUrl.contains("cdn"))) {
                            Intrinsics.checkNotNull(subtitleUrl);
                            this.activity.openUrl(videoUrl);
                            return;
                        }
                    }
                }
            }
            // Example with maxRetries 5: retryCount 4 becomes 5, reaches the limit and ends
            // retrying; retryCount 2 becomes 3 and another probe is scheduled.
            int attempts = this.activity.retryCount + 1;
            this.activity.retryCount = attempts;
            WebViewActivity webViewActivity = this.activity;
            if (attempts >= limit) {
                webViewActivity.playbackStarted = true;
                View overlay = webViewActivity.loadingOverlay;
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                    this.activity.scheduleAutoplayTask();
                    return;
                }
                // loadingOverlay is a late-initialised property, so reaching this point before it
                // is set throws.
                Intrinsics.throwUninitializedPropertyAccessException("loadingOverlay");
                throw null;
            }
            // After more than ten attempts, it also asks the page for a vid variable via
            // PositionCallback mode 1, in addition to the scheduled retry.
            if (attempts > 10) {
                WebView scriptView = this.webView;
                if (scriptView != null) {
                    scriptView.evaluateJavascript("(function() { return typeof vid !== 'undefined' ? vid : ''; })();", new PositionCallback(this.activity, 1));
                }
            }
            WebView retryView = this.webView;
            if (retryView != null) {
                // The next probe runs after 300 ms on the WebView's thread, via WebViewRetryTask
                // mode 0.
                retryView.postDelayed(new WebViewRetryTask(this.activity, retryView, 0), 300);
            }
        } catch (Exception e) {
            // Parse errors and other failures count as an attempt too, under the same limit;
            // retries from here use mode 1.
            e.printStackTrace();
            WebViewActivity failedActivity = this.activity;
            int failedAttempts = failedActivity.retryCount + 1;
            failedActivity.retryCount = failedAttempts;
            if (failedAttempts >= limit) {
                failedActivity.playbackStarted = true;
                View failedOverlay = failedActivity.loadingOverlay;
                if (failedOverlay != null) {
                    failedOverlay.setVisibility(View.GONE);
                    this.activity.scheduleAutoplayTask();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("loadingOverlay");
                    throw null;
                }
            } else {
                WebView failedView = this.webView;
                if (failedView != null) {
                    failedView.postDelayed(new WebViewRetryTask(this.activity, failedView, 1), 300);
                }
            }
        }
    }
}
