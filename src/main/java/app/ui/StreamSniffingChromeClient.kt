/*
 * Shows or hides the activity's progress bar as a WebView page loads, and scans the page's
 * JavaScript console output for a media URL to hand to the activity. A console message must first
 * contain one of several keywords, then four regexes are tried in a fixed order. The first match
 * is URL-decoded and passed to openUrl on the UI thread. While the activity's playbackStarted flag
 * is true, messages are consumed without scanning.
 */
package app.ui

import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.example.tvapp.WebViewActivity
import java.net.URLDecoder

class StreamSniffingChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Any value below 100 counts as still loading: 99 shows the bar, 100 hides it.
        if (newProgress < 100) {
            activity.progressBar.visibility = View.VISIBLE
        } else {
            activity.progressBar.visibility = View.GONE
        }
    }

    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        if (message == null) return false
        val msg = message.message() ?: return false

        if (activity.playbackStarted) return true

        // This substring check is a cheap prefilter, so a message without any of these keywords
        // skips all regex work.
        if (msg.contains("bodaponi") || msg.contains(".mp4") || msg.contains(".m3u8") || msg.contains("b-cdn.net") || msg.contains("wiselife") || msg.contains("Found player_aaaa URL")) {
            try {
                // 1. bodaponi / b-cdn.net 기본 패턴
                val cdnPattern = Regex("https?://[^\\s\"']*(?:bodaponi|b-cdn\\.net)[^\\s\"'>]*", RegexOption.IGNORE_CASE)
                // find returns only the earliest match, so if a message holds several CDN URLs,
                // only the first is opened.
                val cdnMatch = cdnPattern.find(msg)
                if (cdnMatch != null) {
                    // Percent escapes such as %2F are decoded to their characters before the URL
                    // is opened.
                    val foundUrl = URLDecoder.decode(cdnMatch.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }
                
                // 2. 일반적인 .mp4 .m3u8 기본 패턴
                val videoFilePattern = Regex("https?://[^\\s\"']*\\.(?:mp4|m3u8)[^\\s\"'>]*", RegexOption.IGNORE_CASE)
                val videoFileMatch = videoFilePattern.find(msg)
                if (videoFileMatch != null) {
                    val foundUrl = URLDecoder.decode(videoFileMatch.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }

                // 3. 외부 CDN 도메인 패턴
                val externalCdnPattern = Regex("https?://[^\\s\"']*\\.[^\\s\"']*cdn[^\\s\"']*\\.[^\\s\"'>]*", RegexOption.IGNORE_CASE)
                // This looser pattern accepts any host containing "cdn" after a dot, so it is
                // tried after the more specific patterns.
                val externalCdnMatch = externalCdnPattern.find(msg)
                if (externalCdnMatch != null) {
                    val foundUrl = URLDecoder.decode(externalCdnMatch.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }

                // 4. 특수 wiselife.blog m3u8 패턴
                val wiselifePattern = Regex("https?://[^\\s\"']*wiselife\\.blog[^\\s\"'>]*\\.m3u8", RegexOption.IGNORE_CASE)
                val wiselifeMatch = wiselifePattern.find(msg)
                if (wiselifeMatch != null) {
                    val foundUrl = URLDecoder.decode(wiselifeMatch.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Returning true marks every non-null message as handled, including ones that matched
        // nothing.
        return true
    }
}
