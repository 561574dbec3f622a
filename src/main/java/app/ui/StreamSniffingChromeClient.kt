package app.ui

import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.example.tvapp.WebViewActivity
import java.net.URLDecoder

class StreamSniffingChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (newProgress < 100) {
            activity.progressBar.visibility = View.VISIBLE
        } else {
            activity.progressBar.visibility = View.GONE
        }
    }

    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        if (message == null) return false
        val msg = message.message() ?: return false
        message.sourceId()
        message.lineNumber()

        if (activity.playbackStarted) return true

        if (msg.contains("bodaponi") || msg.contains(".mp4") || msg.contains(".m3u8") || msg.contains("b-cdn.net") || msg.contains("wiselife") || msg.contains("Found player_aaaa URL")) {
            try {
                msg.take(200)
                
                // 1. bodaponi / b-cdn.net 기본 패턴
                val p1 = Regex("https?://[^\\s\"']*(?:bodaponi|b-cdn\\.net)[^\\s\"'>]*", RegexOption.IGNORE_CASE)
                val m1 = p1.find(msg)
                if (m1 != null) {
                    val foundUrl = URLDecoder.decode(m1.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }
                
                // 2. 일반적인 .mp4 .m3u8 기본 패턴
                val p2 = Regex("https?://[^\\s\"']*\\.(?:mp4|m3u8)[^\\s\"'>]*", RegexOption.IGNORE_CASE)
                val m2 = p2.find(msg)
                if (m2 != null) {
                    val foundUrl = URLDecoder.decode(m2.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }

                // 3. 외부 CDN 도메인 패턴
                val p3 = Regex("https?://[^\\s\"']*\\.[^\\s\"']*cdn[^\\s\"']*\\.[^\\s\"'>]*", RegexOption.IGNORE_CASE)
                val m3 = p3.find(msg)
                if (m3 != null) {
                    val foundUrl = URLDecoder.decode(m3.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }

                // 4. 특수 wiselife.blog m3u8 패턴
                val p4 = Regex("https?://[^\\s\"']*wiselife\\.blog[^\\s\"'>]*\\.m3u8", RegexOption.IGNORE_CASE)
                val m4 = p4.find(msg)
                if (m4 != null) {
                    val foundUrl = URLDecoder.decode(m4.value, "UTF-8")
                    activity.runOnUiThread { activity.openUrl(foundUrl) }
                    return true
                }
            } catch (e: Exception) {
                e.message
                e.printStackTrace()
            }
        }

        return true
    }
}
