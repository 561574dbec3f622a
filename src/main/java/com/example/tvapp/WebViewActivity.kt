/*
 * Plays video for a TV device inside a fullscreen WebView, by either wrapping an HLS playlist in
 * an inline hls.js page or loading a web page and later switching to a stream found in it.
 * onCreate swaps in a KeyAwareWebView and registers a JS bridge named "Android" and two clients,
 * each built around this activity. It then picks a start path from the launch URL. extractVideoUrl
 * scrapes the loaded page and hands its JSON result to VideoUrlCallback, and openUrl chooses how
 * to present a found URL. The flags playbackStarted and urlHandled are shared state: they gate
 * extraction, URL handling, key interception and the lifecycle work done through the main-thread
 * handler.
 */
package com.example.tvapp

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import java.net.URLDecoder
import kotlinx.coroutines.launch
import app.ui.JsResultSink
import app.ui.KeyAwareWebView
import app.ui.KeyListener
import app.ui.PlayerWebViewClient
import app.ui.PositionCallback
import app.ui.StreamSniffingChromeClient
import app.ui.UpdateEpisodeVideoUrl
import app.ui.VideoUrlCallback
import app.ui.WebViewActionRunnable
import app.ui.WebViewJsBridge

/** An HLS stream is addressed by its .m3u8 playlist. */
private fun String.isHlsStream(): Boolean = contains(".m3u8", ignoreCase = true)

/**
 * Fullscreen player screen. Its public fields and methods are reached by the helper objects it
 * passes itself to, such as the bridge, clients, callbacks and key listener.
 */
class WebViewActivity : Activity() {

    lateinit var webView: KeyAwareWebView
    lateinit var progressBar: ProgressBar
    lateinit var loadingOverlay: View
    // Bound to the main looper, so delayed tasks run on the UI thread and may touch views.
    // onDestroy clears every post queued on it.
    val handler = Handler(Looper.getMainLooper())
    // Gate for openUrl. It is set on entry and reset only by the HLS and generic branches, so
    // after a direct-video URL every later openUrl call is ignored.
    var urlHandled = false
    // Within this class it only ever goes from false to true. Once true, extractVideoUrl does
    // nothing, onResume and onPause start and stop the autoplay task, and dispatchKeyEvent treats
    // the player as active.
    @JvmField var playbackStarted = false
    // Set only by openUrl's direct-video branch.
    var isDirectVideo = false
    // Filled in onCreate from the "refererUrl" extra, falling back to the launch URL and then to
    // an empty string.
    var referer: String = ""
    var episodeId: String = ""
    // Holds the normalized URL from openUrl's direct-video branch.
    var currentUrl: String = ""
    @JvmField var retryCount = 0
    @JvmField val maxRetries = 30
    // A single instance, because Handler.removeCallbacks matches by identity. A fresh Runnable per
    // post could not be cancelled in onPause, onStop or onDestroy.
    val autoplayTask: Runnable = AutoplayTask()

    // An inner class, so it reads the activity's current webView and playbackStarted at the moment
    // it runs, not when it was posted.
    private inner class AutoplayTask : Runnable {
        override fun run() {
            // Checked at run time, so a post queued before playback started does nothing.
            if (playbackStarted) {
                val script = "" +
                    "(function() {\n" +
                    "    var iframes = document.querySelectorAll('iframe');\n" +
                    "    iframes.forEach(function(iframe) {\n" +
                    "        iframe.setAttribute('allow', 'autoplay; fullscreen');\n" +
                    "        var src = iframe.src || iframe.getAttribute('src') || '';\n" +
                    "        if (src.indexOf('autoplay') === -1) {\n" +
                    "            var separator = src.indexOf('?') !== -1 ? '&' : '?';\n" +
                    "            iframe.src = src + separator + 'autoplay=1';\n" +
                    "        }\n" +
                    "    });\n" +
                    "    var video = document.querySelector('video');\n" +
                    "    if (video) {\n" +
                    "        video.autoplay = true;\n" +
                    "        video.muted = false;\n" +
                    "        video.play().catch(function(e) {});\n" +
                    "    }\n" +
                    "    return 'iframes: ' + iframes.length + ', video found: ' + !!video;\n" +
                    "})();"
                // With a null callback, the summary string the script returns is discarded.
                webView.evaluateJavascript(script, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set fullscreen flags
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Must run before the findViewById calls below, which look inside this layout.
        setContentView(R.layout.activity_webview)

        // Replace the layout's WebView with a KeyAwareWebView at the same position
        val oldWebView = findViewById<WebView>(R.id.web_view)
        // The parent, child index and layout params are captured before removal, so the
        // replacement takes the exact slot and size of the layout's WebView.
        val parent = oldWebView.parent as ViewGroup
        val index = parent.indexOfChild(oldWebView)
        val layoutParams = oldWebView.layoutParams
        parent.removeView(oldWebView)

        // The same id is reused, so later lookups of R.id.web_view find the replacement.
        webView = KeyAwareWebView(this).apply {
            id = R.id.web_view
            this.layoutParams = layoutParams
            // Focusable in both modes so D-pad key events are delivered to the WebView.
            isFocusable = true
            isFocusableInTouchMode = true
        }
        // Inserting at the saved index keeps the original drawing and focus order among siblings.
        parent.addView(webView, index)

        webView.setOnKeyListener(
            KeyListener(this)
        )

        // Give the WebView initial focus
        webView.requestFocus()

        progressBar = findViewById(R.id.progress_bar)
        loadingOverlay = findViewById(R.id.loading_overlay)
        // Keep the loading overlay from taking focus or clicks
        loadingOverlay.isFocusable = false
        // With focus and clicks disabled, the overlay cannot steal D-pad focus from the WebView
        // while it is visible.
        loadingOverlay.isFocusableInTouchMode = false
        loadingOverlay.isClickable = false

        // A missing extra gives null, which the check below turns into finish().
        val url = intent.getStringExtra("url")
        episodeId = intent.getStringExtra("episodeId") ?: ""
        intent.getLongExtra("savedPosition", 0L)
        intent.getBooleanExtra("fromFallback", false)
        // Fallback chain: if "refererUrl" is absent, the launch URL is used, and if that is also
        // null, an empty string.
        referer = intent.getStringExtra("refererUrl") ?: url ?: ""
        // finish() does not stop this method. The return is what keeps the WebView setup and
        // loading below from running with no URL.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        val usingHlsJs = url.isHlsStream()

        webView.settings.apply {
            // JavaScript is needed by every injected script and by the bridge. DOM storage is
            // needed by pages that keep player state in localStorage.
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Lets video.play() start without a user gesture, which the autoplay scripts rely on.
            mediaPlaybackRequiresUserGesture = false
            cacheMode = WebSettings.LOAD_DEFAULT
            // Lets a secure page load insecure stream or iframe URLs instead of having them
            // blocked.
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            // Sends a desktop Chrome identity, so sites serve their desktop page instead of a
            // mobile or TV variant.
            userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        }

        // Registered before any load, so the first page already has the object. The fullscreen
        // script calls Android.onIframeSrcFound and Android.hideLoadingOverlay, so the name must
        // stay "Android".
        webView.addJavascriptInterface(WebViewJsBridge(this), "Android")
        webView.webChromeClient = StreamSniffingChromeClient(this)
        webView.webViewClient = PlayerWebViewClient(this)

        if (usingHlsJs) {
            // The wrapper polls every 100 ms until a global Hls exists, then attaches it to the
            // video element. On fatal errors it restarts loading for network errors, recovers for
            // media errors and destroys the player for anything else. Without hls.js support it
            // sets video.src directly. The URL goes through escapeJsString because it sits inside
            // single-quoted JavaScript.
            val wrapperHtml = """
                <!DOCTYPE html>
                <html>
                <head>
                    <meta name="viewport" content="width=device-width, initial-scale=1.0">
                    <style>
                        body { margin: 0; padding: 0; background-color: #000; }
                        video { width: 100%; height: 100%; object-fit: contain; background-color: #000; }
                    </style>
                </head>
                <body>
                    <video id="hls-video" playsinline webkit-playsinline></video>
                    <script>
                        // Wait for HLS.js to be loaded by WebViewActivity
                        if (typeof Hls === 'undefined') {
                            console.log('Waiting for HLS.js...');
                            const waitForHls = setInterval(() => {
                                if (typeof Hls !== 'undefined') {
                                    clearInterval(waitForHls);
                                    initHlsVideo();
                                }
                            }, 100);
                        } else {
                            initHlsVideo();
                        }
                        
                        function initHlsVideo() {
                            const video = document.getElementById('hls-video');
                            if (video && Hls.isSupported()) {
                                const hls = new Hls();
                                hls.loadSource('${escapeJsString(url)}');
                                hls.attachMedia(video);
                                hls.on(Hls.Events.MANIFEST_PARSED, () => {
                                    video.play().catch(e => console.log('Playback failed:', e));
                                    console.log('HLS playback started');
                                });
                                hls.on(Hls.Events.ERROR, (event, data) => {
                                    console.log('HLS error:', event.type, data);
                                    if (data.fatal) {
                                        switch(data.type) {
                                            case Hls.ErrorTypes.NETWORK_ERROR:
                                                console.log('Fatal network error, attempting recovery');
                                                hls.startLoad();
                                                break;
                                            case Hls.ErrorTypes.MEDIA_ERROR:
                                                console.log('Fatal media error, attempting recovery');
                                                hls.recoverMediaError();
                                                break;
                                            default:
                                                hls.destroy();
                                                break;
                                        }
                                    }
                                });
                            } else {
                                console.error('HLS not supported or video element not found');
                                // Fallback: try to set src directly (may work on some browsers)
                                const video = document.getElementById('hls-video');
                                if (video) {
                                    video.src = '${escapeJsString(url)}';
                                }
                            }
                        }
                    </script>
                </body>
                </html>
            """.trimIndent()
            // A null base URL gives the page an about:blank origin. loadDataWithBaseURL takes the
            // HTML as is, without the percent-encoding rules of loadData.
            webView.loadDataWithBaseURL(null, wrapperHtml, "text/html", "UTF-8", null)
            // Show WebView immediately and schedule the delayed task
            playbackStarted = true
            // playbackStarted is set before the wrapper finishes loading, so any extractVideoUrl
            // call on this path returns at once.
            loadingOverlay.visibility = View.GONE
            webView.visibility = View.VISIBLE
            scheduleAutoplayTask()
        } else {
            // A plain substring test on the whole URL, so the two proxy host strings match in the
            // path or query too.
            val isVidsrcProxy = url.contains("wiselife.blog") || url.contains("ckp.wiselife")
            if (isVidsrcProxy) {
                // Proxy pages are shown at once, like the HLS path, but the URL itself is still
                // loaded as a page below.
                playbackStarted = true
                loadingOverlay.visibility = View.GONE
                webView.visibility = View.VISIBLE
                scheduleAutoplayTask()
            }
            // For other pages, playbackStarted stays false and the overlay stays up, so
            // extractVideoUrl can still scrape this page and pass its result on to openUrl.
            webView.loadUrl(url)
        }
    }

    fun scheduleAutoplayTask() {
        // Handler keeps every post, so two calls within 10 s queue two runs of the same task.
        // removeCallbacks clears all of them.
        handler.postDelayed(autoplayTask, 10000L)
    }

    fun extractVideoUrl(webView: WebView?) {
        // Once a stream has been chosen, further page loads or retries do not rescan.
        if (playbackStarted) return

        // Checks run in order, and the first hit returns: player_aaaa JSON by regex, then by brace
        // counting; matching video tags; percent-encoded then plain CDN URLs; generic .mp4 or
        // .m3u8; known CDN patterns; then a global vid longer than 10 characters. A player URL
        // containing ".srt" counts as a subtitle. Brace counting on "{a:{b:1}}" goes 1, 2, 1, 0
        // and stops just after the final brace. evaluateJavascript hands VideoUrlCallback the
        // result as a JSON value, so the JSON text arrives quoted.
        webView?.evaluateJavascript("""
            (function() {
                var found = '';
                var subtitleFound = '';
                var html = document.documentElement.innerHTML;

                // Method 1: Look for player_aaaa JSON - improved regex
                var playerMatch = html.match(/var\s+player_aaaa\s*=\s*(\{[\s\S]*?\})\s*;?\s*<\/script>/);
                if (playerMatch && playerMatch[1]) {
                    try {
                        var playerData = JSON.parse(playerMatch[1]);
                        if (playerData.url) {
                            if (playerData.url.indexOf('.srt') !== -1) {
                                subtitleFound = playerData.url;
                                console.log('Found subtitle URL in player_aaaa: ' + subtitleFound);
                            } else {
                                found = playerData.url;
                                console.log('Found player_aaaa URL: ' + found);
                            }
                        }
                        if (!subtitleFound && (playerData.subtitle || playerData.srt || playerData.captions)) {
                            subtitleFound = playerData.subtitle || playerData.srt || playerData.captions;
                            console.log('Found subtitle from player field: ' + subtitleFound);
                        }
                        if (found || subtitleFound) {
                            return JSON.stringify({video: found, subtitle: subtitleFound});
                        }
                    } catch(e) {
                        console.log('player_aaaa parse error: ' + e);
                    }
                }

                // Method 1b: Alternative player_aaaa search (string-based)
                if (!found) {
                    var startIdx = html.indexOf('var player_aaaa=');
                    if (startIdx === -1) {
                        startIdx = html.indexOf('player_aaaa=');
                    }
                    if (startIdx !== -1) {
                        var jsonStart = html.indexOf('{', startIdx);
                        if (jsonStart !== -1) {
                            var braceCount = 1;
                            var jsonEnd = jsonStart + 1;
                            while (braceCount > 0 && jsonEnd < html.length) {
                                if (html[jsonEnd] === '{') braceCount++;
                                else if (html[jsonEnd] === '}') braceCount--;
                                jsonEnd++;
                            }
                            if (braceCount === 0) {
                                var jsonStr = html.substring(jsonStart, jsonEnd);
                                try {
                                    var playerData = JSON.parse(jsonStr);
                                    if (playerData.url) {
                                        if (playerData.url.indexOf('.srt') !== -1) {
                                            subtitleFound = playerData.url;
                                            console.log('Found subtitle URL in player_aaaa (alt): ' + subtitleFound);
                                        } else {
                                            found = playerData.url;
                                            console.log('Found player_aaaa URL (alt): ' + found);
                                        }
                                    }
                                    if (!subtitleFound && (playerData.subtitle || playerData.srt || playerData.captions)) {
                                        subtitleFound = playerData.subtitle || playerData.srt || playerData.captions;
                                        console.log('Found subtitle from player field (alt): ' + subtitleFound);
                                    }
                                    if (found || subtitleFound) {
                                        return JSON.stringify({video: found, subtitle: subtitleFound});
                                    }
                                } catch(e) {
                                    console.log('player_aaaa parse error (alt): ' + e);
                                }
                            }
                        }
                    }
                }
                
                // Method 2: Look for video tags
                var videos = document.querySelectorAll('video');
                for (var i = 0; i < videos.length; i++) {
                    var v = videos[i];
                    var src = v.src || v.currentSrc || '';
                    if (src.indexOf('bodaponi') !== -1 || src.indexOf('.mp4') !== -1 || src.indexOf('.m3u8') !== -1 || src.indexOf('wiselife') !== -1) {
                        found = src;
                        console.log('Found video tag URL: ' + found);
                        return JSON.stringify({video: found, subtitle: subtitleFound});
                    }
                }
                
                // Method 3: Regex search for bodaponi CDN or b-cdn.net
                if (!found) {
                    var match = html.match(/https?%3a%2f%2f[^\s"']*(?:bodaponi|b-cdn\.net)[^\s"'>]*/);
                    if (match) {
                        found = decodeURIComponent(match[0]);
                        console.log('Found CDN URL (encoded): ' + found);
                        return JSON.stringify({video: found, subtitle: subtitleFound});
                    }
                }
                if (!found) {
                    var match2 = html.match(/https?:\/\/[^\s"']*(?:bodaponi|b-cdn\.net)[^\s"'>]*\.(?:mp4|m3u8)/i);
                    if (match2) {
                        found = match2[0];
                        console.log('Found CDN URL: ' + found);
                        return JSON.stringify({video: found, subtitle: subtitleFound});
                    }
                }
                
                // Method 3b: Search for any b-cdn.net URL (without extension)
                if (!found) {
                    var match2b = html.match(/https?:\/\/[^\s"']*b-cdn\.net[^\s"'>]*/i);
                    if (match2b) {
                        found = match2b[0];
                        console.log('Found b-cdn.net URL: ' + found);
                        return JSON.stringify({video: found, subtitle: subtitleFound});
                    }
                }
                
                // Method 3c: Search for wiselife.blog HLS URLs (encoded and plain)
                if (!found) {
                    var wiselifeMatch = html.match(/https?%3a%2f%2f[^\s"']*wiselife\.blog[^\s"'>]*\.m3u8/i);
                    if (wiselifeMatch) {
                        found = decodeURIComponent(wiselifeMatch[0]);
                        console.log('Found wiselife HLS URL (encoded): ' + found);
                        return JSON.stringify({video: found, subtitle: subtitleFound});
                    }
                }
                if (!found) {
                    var wiselifeMatch2 = html.match(/https?:\/\/[^\s"']*wiselife\.blog[^\s"'>]*\.m3u8/i);
                    if (wiselifeMatch2) {
                        found = wiselifeMatch2[0];
                        console.log('Found wiselife HLS URL: ' + found);
                        return JSON.stringify({video: found, subtitle: subtitleFound});
                    }
                }
                
                // Method 4: Generic video URLs (mp4, m3u8)
                if (!found) {
                    var match3 = html.match(/https?:\/\/[^\s"']*\.(?:mp4|m3u8)[^\s"'>]*/i);
                    if (match3) {
                        found = match3[0];
                        console.log('Found generic video URL: ' + found);
                        return JSON.stringify({video: found, subtitle: subtitleFound});
                    }
                }
                
                // Method 4b: Search for common CDN patterns
                if (!found) {
                    var cdnPatterns = [
                        /https?:\/\/[^\s"']*\.cdn[^\s"'>]*\.(?:mp4|m3u8)/i,
                        /https?:\/\/[^\s"']*cdn\.[^\s"'>]*\.(?:mp4|m3u8)/i,
                        /https?:\/\/[^\s"']*\.cloudfront\.net[^\s"'>]*\.(?:mp4|m3u8)/i,
                        /https?:\/\/[^\s"']*\.akamaized\.net[^\s"'>]*\.(?:mp4|m3u8)/i
                    ];
                    for (var p = 0; p < cdnPatterns.length; p++) {
                        var cdnMatch = html.match(cdnPatterns[p]);
                        if (cdnMatch) {
                            found = cdnMatch[0];
                            console.log('Found CDN pattern URL: ' + found);
                            return JSON.stringify({video: found, subtitle: subtitleFound});
                        }
                    }
                }
                
                // Method 5: Look for SRT subtitles anywhere in the page
                if (!subtitleFound) {
                    var srtMatch = html.match(/https?:\/\/[^\s"']*\.srt[^\s"'>]*/);
                    if (srtMatch) {
                        subtitleFound = srtMatch[0];
                        console.log('Found SRT URL: ' + subtitleFound);
                    }
                }
                
                // Method 6: Read vid variable (wiselife.blog proxy pages compute HLS URL via JS)
                if (!found && typeof vid !== 'undefined' && vid && vid.length > 10) {
                    found = vid;
                    console.log('Found vid variable (wiselife HLS): ' + found);
                }
                
                return JSON.stringify({video: found, subtitle: subtitleFound});
            })();
        """.trimIndent(), VideoUrlCallback(this, webView))
    }

    fun openUrl(url: String) {
        if (urlHandled) return
        // Set before any work, so a second call made while this one is handling a URL is dropped.
        urlHandled = true

        // Normalize encoded URLs
        val normalizedUrl = try {
            if (url.contains("://")) url else URLDecoder.decode(url, "UTF-8")
        } catch (e: Exception) {
            // URLDecoder throws on a malformed escape such as "%zz", in which case the raw string
            // is kept.
            url
        }

        // Check if this is a direct .mp4 URL
        if (normalizedUrl.contains("b-cdn.net", ignoreCase = true) && normalizedUrl.contains(".mp4", ignoreCase = true)) {
            // Direct-video branch, chosen when both substrings appear case-insensitively.
            // urlHandled is left true here, so this choice is final for the activity.
            playbackStarted = true
            isDirectVideo = true
            currentUrl = normalizedUrl
            // Show the overlay with a black background
            loadingOverlay.visibility = View.VISIBLE
            loadingOverlay.setBackgroundColor(Color.BLACK)
            // The WebView is shown under the black overlay, so the iframe can load before the
            // bridge's hideLoadingOverlay reveals it.
            webView.visibility = View.VISIBLE
            // Inject fullscreen JS that hides everything except iframes
            injectFullscreenScript(webView)
            // Two timed actions, at 3 s and 5 s. Both are cleared by onDestroy's
            // removeCallbacksAndMessages(null) if the screen closes first.
            handler.postDelayed(WebViewActionRunnable(this, 1), 3000L)
            handler.postDelayed(WebViewActionRunnable(this, 2), 5000L)

            // Store the video URL for the episode if we have an episodeId
            if (episodeId.isNotEmpty()) {
                // The scope is created here and not kept, so the IO write is not tied to this
                // activity's lifecycle and nothing in this class cancels it.
                kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                    UpdateEpisodeVideoUrl(this@WebViewActivity, normalizedUrl).invoke()
                }
            }

            // The early return below keeps the HLS check from also running for a direct-video URL.
            scheduleAutoplayTask()
            return
        }

        // Check if this is an HLS stream
        if (normalizedUrl.isHlsStream()) {
            // urlHandled is reset here, so a later openUrl call can replace this stream with
            // another URL.
            playbackStarted = true
            // Allow another URL to be handled
            urlHandled = false

            // Hide loading overlay and show the WebView
            loadingOverlay.visibility = View.GONE
            webView.visibility = View.VISIBLE

            // Unlike the onCreate wrapper, this page fetches hls.js from the jsDelivr CDN, so it
            // needs network access to that CDN. Playback starts on MANIFEST_PARSED, and the stream
            // URL is escaped for the single-quoted JavaScript string.
            val html = """
                <!DOCTYPE html>
                <html>
                <head>
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <style>
                body { margin: 0; padding: 0; background-color: #000; }
                video { width: 100%; height: 100%; object-fit: contain; background-color: #000; }
                </style>
                <script src="https://cdn.jsdelivr.net/npm/hls.js@latest"></script>
                </head>
                <body>
                <video id="video" autoplay playsinline>
                <script>
                var video = document.getElementById('video');
                var hls = new Hls();
                hls.loadSource('${escapeJsString(normalizedUrl)}');
                hls.attachMedia(video);
                hls.on(Hls.Events.MANIFEST_PARSED, function() { video.play(); });
                </script>
                </body>
                </html>
            """.trimIndent()
            // Replaces the scraped page with the player page in the same WebView.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            scheduleAutoplayTask()
        } else {
            // Other embeds: show the page as loaded
            playbackStarted = true
            // Allow another URL to be handled
            urlHandled = false

            // Show WebView (no loading overlay)
            loadingOverlay.visibility = View.GONE
            // No new page is loaded on this branch. The page already in the WebView is simply
            // revealed and left to play.
            webView.visibility = View.VISIBLE

            scheduleAutoplayTask()
        }
    }

    fun savePlaybackPosition() {
        // Without an episode id, there is nothing to attach a position to.
        if (episodeId.isEmpty()) return

        // Returns the time in whole milliseconds as a string, so 83.4567 s gives "83456". Before
        // metadata loads, duration is NaN, NaN > 0 is false, and the script returns "0". The value
        // reaches PositionCallback asynchronously, as a JSON-quoted string.
        webView.evaluateJavascript("""
    (function() {
        var v = document.querySelector('video');
        if (v && v.duration > 0) return Math.floor(v.currentTime * 1000).toString();
        return '0';
    })();
""".trimIndent(), PositionCallback(this, 0))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first walks the WebView's history. Only when there is nothing to go back to does it
        // fall through to the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // dispatchKeyEvent never intercepts a null event; it passes it straight to the default
        // handling.
        if (event == null) return super.dispatchKeyEvent(event)

        // Check if playback has started (or the WebView is visible)
        val playerActive = playbackStarted || webView.visibility == View.VISIBLE

        // Handle D-pad center (23) or Enter (66)
        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
             event.keyCode == KeyEvent.KEYCODE_ENTER) &&
            event.action == KeyEvent.ACTION_DOWN) {

            // Only intercept if player is active
            if (!playerActive) {
                // Before playback, select and Enter reach the page normally, so focus navigation
                // and links still work.
                return super.dispatchKeyEvent(event)
            }

            // dispatchKeyEvent already runs on the UI thread, so runOnUiThread runs this action at
            // once rather than queuing it.
            runOnUiThread(WebViewActionRunnable(this, 0))

            // The script toggles the first top-level video that has a positive duration. Failing
            // that, it tries videos inside iframes, where cross-origin frames throw and are
            // skipped. Next come player-class selectors, then a click on the focused element. The
            // returned label goes to this sink.
            val resultCallback = JsResultSink(1)

            // Toggle play/pause of the page's video, or click the focused element
            webView.evaluateJavascript("""(function() {
                var video = document.querySelector('video');
                if (video && video.duration > 0) {
                    if (video.paused) {
                        video.play();
                        return 'main-played';
                    } else {
                        video.pause();
                        return 'main-paused';
                    }
                }

                var iframes = document.querySelectorAll('iframe');
                for (var i = 0; i < iframes.length; i++) {
                    try {
                        var iframeDoc = iframes[i].contentDocument;
                        if (iframeDoc) {
                            var iframeVideo = iframeDoc.querySelector('video');
                            if (iframeVideo && iframeVideo.duration > 0) {
                                if (iframeVideo.paused) {
                                    iframeVideo.play();
                                    return 'iframe-played';
                                } else {
                                    iframeVideo.pause();
                                    return 'iframe-paused';
                                }
                            }
                        }
                    } catch(e) { }
                }

                var artVideo = document.querySelector('.art-video, .artplayer video, [class*="artplayer"] video');
                if (artVideo && artVideo.duration > 0) {
                    if (artVideo.paused) {
                        artVideo.play();
                        return 'artplayer-played';
                    } else {
                        artVideo.pause();
                        return 'artplayer-paused';
                    }
                }

                var focused = document.activeElement;
                if (focused && focused !== document.body && focused.click) {
                    focused.click();
                    return 'clicked';
                }

                return 'no-video';
            })();""".trimIndent(), resultCallback)

            // Only ACTION_DOWN is consumed here. The matching ACTION_UP falls through to
            // super.dispatchKeyEvent.
            return true // consume event
        }

        return super.dispatchKeyEvent(event)
    }


    override fun onResume() {
        super.onResume()
        // Resumes the WebView's timers and media that onPause suspended.
        webView.onResume()
        // Reschedule the delayed task if playback started
        if (playbackStarted) {
            // onResume also runs right after onCreate, so when onCreate already scheduled the
            // task, a second run is queued.
            scheduleAutoplayTask()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's own processing while the screen is not in front.
        webView.onPause()
        // Save playback position and remove pending callbacks
        if (playbackStarted) {
            // The save is asynchronous; the position arrives later through PositionCallback.
            savePlaybackPosition()
            // Stops a pending autoplay from restarting media while the screen is paused.
            handler.removeCallbacks(autoplayTask)
        }
    }

    override fun onStop() {
        super.onStop()
        // Save playback position and remove pending callbacks
        if (playbackStarted) {
            // Also runs after onPause, so a normal pause-then-stop saves twice, and the later
            // value reflects the latest playback time.
            savePlaybackPosition()
            handler.removeCallbacks(autoplayTask)
        }
    }

    override fun onDestroy() {
        // Pending work is cleared before destroying the WebView, so no queued runnable can touch a
        // destroyed view.
        handler.removeCallbacks(autoplayTask)
        // Also drops the tap and overlay tasks that openUrl posted
        handler.removeCallbacksAndMessages(null)
        // The WebView is destroyed before super.onDestroy.
        webView.destroy()
        super.onDestroy()
    }

    // Holds helpers that need no instance. injectFullscreenScript takes any WebView, including
    // null.
    companion object {

        /**
         * Hide every page element except iframes, stretch iframes over the whole viewport
         * and request autoplay for them
         */
        fun injectFullscreenScript(webView: WebView?) {
            // A window flag makes repeat injection into the same page a no-op; a new page starts
            // without the flag. The style hides everything except iframes, which it pins
            // full-viewport. activateIframes runs now, at 1 s and 3 s, then every 5 s. It appends
            // "autoplay=1&muted=0" once; after that, src contains "autoplay" and is left alone. It
            // reports the src read before rewriting, so the first report lacks the parameter and
            // later reports include it.
            val script = "" +
                "(function() {\n" +
                "if (window._bodaponiInjected) return 'already injected';\n" +
                "window._bodaponiInjected = true;\n" +
                "\n" +
                "var style = document.createElement('style');\n" +
                "style.textContent = '* { visibility: hidden !important; } iframe, iframe * { visibility: visible !important; } iframe { position: fixed !important; top: 0 !important; left: 0 !important; width: 100vw !important; height: 100vh !important; border: none !important; z-index: 99999 !important; margin: 0 !important; padding: 0 !important; }';\n" +
                "document.head.appendChild(style);\n" +
                "\n" +
                "function activateIframes() {\n" +
                "var iframes = document.querySelectorAll('iframe');\n" +
                "iframes.forEach(function(iframe) {\n" +
                "iframe.setAttribute('allow', 'autoplay; fullscreen; encrypted-media; picture-in-picture');\n" +
                "iframe.setAttribute('allowfullscreen', 'true');\n" +
                "iframe.setAttribute('allow', 'autoplay');\n" +
                "var src = iframe.src || iframe.getAttribute('src') || '';\n" +
                "if (src && src.indexOf('autoplay') === -1) {\n" +
                "var sep = src.indexOf('?') === -1 ? '?' : '&';\n" +
                "iframe.src = src + sep + 'autoplay=1&muted=0';\n" +
                "}\n" +
                "if (src) {\n" +
                "Android.onIframeSrcFound(src);\n" +
                "}\n" +
                "});\n" +
                "if (iframes.length > 0) {\n" +
                "Android.hideLoadingOverlay();\n" +
                "}\n" +
                "}\n" +
                "\n" +
                "activateIframes();\n" +
                "setTimeout(activateIframes, 1000);\n" +
                "setTimeout(activateIframes, 3000);\n" +
                "setInterval(activateIframes, 5000);\n" +
                "\n" +
                "return 'bodaponi fullscreen injected';\n" +
                "})();"
            // The injection result ('bodaponi fullscreen injected' or 'already injected') is
            // handed to JsResultSink(0).
            webView?.evaluateJavascript(script, JsResultSink(0))
        }

        /**
         * Escapes a value for use inside a single-quoted JavaScript string in inline HTML
         */
        private fun escapeJsString(value: String): String =
            value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("<", "\\x3C")
    }
}
