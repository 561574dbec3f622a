package app.ui

import android.view.KeyEvent
import android.view.View
import com.example.tvapp.WebViewActivity

/**
 * Key listener of the WebView player: D-pad left/right seek the page's video 10 seconds back or
 * forward (clamped to 0 and its duration). Other keys go on to the WebView and the activity.
 */
class KeyListener(private val activity: WebViewActivity) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        val step = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> -10
            KeyEvent.KEYCODE_DPAD_RIGHT -> 10
            else -> return false
        }
        if (event?.action == KeyEvent.ACTION_DOWN) {
            activity.webView.evaluateJavascript(
                "(function() { var v = document.querySelector('video'); if (!v || !(v.duration > 0)) return 'no-video'; " +
                    "v.currentTime = Math.max(0, Math.min(v.duration, v.currentTime + ($step))); return 'seeked'; })();",
                JsResultSink(1)
            )
        }
        return true
    }
}
