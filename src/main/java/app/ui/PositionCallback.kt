package app.ui

import android.webkit.ValueCallback
import com.example.tvapp.WebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives a script result, a JSON-quoted string. Mode 0: the page video's position in ms from
 * savePlaybackPosition; a position above 0 is saved for the episode. Mode 1: the page's vid
 * variable, read after ten misses; an http address of more than 10 characters is opened.
 */
class PositionCallback(private val activity: WebViewActivity, private val mode: Int) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val text = value?.trim()?.removeSurrounding("\"")?.replace("\\/", "/") ?: return
        if (mode == 0) {
            val position = text.toLongOrNull() ?: return
            if (position > 0) {
                CoroutineScope(Dispatchers.IO).launch { UpdatePlaybackPosition(activity, position).invoke() }
            }
        } else if (text.length > 10 && text.startsWith("http")) {
            activity.openUrl(text)
        }
    }
}
