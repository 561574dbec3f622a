/*
 * Drives a web-based video player inside WebViewActivity, sharing the activity's playbackStarted
 * flag, loading overlay and WebView visibility across its callbacks. onPageFinished chooses one
 * path by URL in a fixed order. Direct-video pages only get the fullscreen script. Two URL
 * patterns mark playback started, reveal the WebView and schedule autoplay. Any other page gets a
 * probe script and an overlay-hiding script until playback starts. onPageStarted keeps posting a
 * retry task while playback has not started. shouldInterceptRequest refetches player-like HTML and
 * injects a listener that turns the space-key messages sent by the overlay script into keydown
 * events.
 */
package app.ui

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.tvapp.WebViewActivity
import java.nio.charset.Charset
import java.util.Locale

class PlayerWebViewClient(
    private val activity: WebViewActivity
) : WebViewClient() {
    // Read here on the UI thread: shouldInterceptRequest runs off it, where WebView calls throw
    private val userAgent = activity.webView.settings.userAgentString

    /**
     * The branches are checked in order and each of the first three returns, so a direct-video
     * page never reaches the URL checks and a matching URL never runs the probe scripts.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Direct video needs both the flag and a non-empty currentUrl; only the fullscreen script
        // runs here, and playbackStarted, visibility and autoplay are left as they are.
        if (activity.isDirectVideo && activity.currentUrl.isNotEmpty()) {
            WebViewActivity.injectFullscreenScript(view)
            return
        }
        // Needs the host substring and .mp4 together; a percent-encoded URL, such as one
        // containing %2F, skips this branch and falls through to the later checks.
        if (url != null && url.contains("b-cdn.net") && url.contains(".mp4") && !url.contains("%")) {
            // Playback is marked started from the URL alone, before any video is confirmed
            // playing; this also stops onPageStarted from posting further retry tasks.
            activity.playbackStarted = true
            activity.loadingOverlay.visibility = View.GONE
            activity.webView.visibility = View.VISIBLE
            WebViewActivity.injectFullscreenScript(view)
            activity.scheduleAutoplayTask()
            return
        }
        // Uses the same host pattern that shouldOverrideUrlLoading watches. hls.js is fetched at
        // runtime, and the window._hlsInit guard keeps a second page-finished call for the same
        // document from loading it again.
        if (url != null && (url.contains("wiselife.blog") || url.contains("ckp.wiselife"))) {
            // Loads hls.js and attaches it to every current and future <video> element
            view?.evaluateJavascript("""
                (function() {
                    if (window._hlsInit) return 'already initialized';
                    window._hlsInit = true;
                    
                    function initHls(video) {
                        if (!video || video._hlsAttached) return;
                        var src = video.src || video.currentSrc || video.getAttribute('src') || '';
                        if (src.indexOf('.m3u8') === -1 && src.indexOf('wiselife') === -1) {
                            src = video.querySelector('source') ? video.querySelector('source').src : '';
                        }
                        if (src && window.Hls && Hls.isSupported()) {
                            video._hlsAttached = true;
                            var hls = new Hls({enableWorker: true, lowLatencyMode: false});
                            hls.loadSource(src);
                            hls.attachMedia(video);
                            hls.on(Hls.Events.MANIFEST_PARSED, function() {
                                video.play().catch(function(e) { console.log('autoplay blocked: ' + e); });
                                console.log('HLS started: ' + src);
                            });
                            hls.on(Hls.Events.ERROR, function(event, data) {
                                console.log('HLS error: ' + data.type + ' - ' + data.details);
                            });
                        }
                    }
                    
                    function loadHlsAndPlay() {
                        var script = document.createElement('script');
                        script.src = 'https://cdn.jsdelivr.net/npm/hls.js@latest';
                        script.onload = function() {
                            console.log('hls.js loaded');
                            document.querySelectorAll('video').forEach(initHls);
                            var observer = new MutationObserver(function(mutations) {
                                mutations.forEach(function(m) {
                                    m.addedNodes.forEach(function(n) {
                                        if (n.tagName === 'VIDEO') initHls(n);
                                        if (n.querySelectorAll) n.querySelectorAll('video').forEach(initHls);
                                    });
                                });
                            });
                            observer.observe(document.body, {childList: true, subtree: true});
                            setInterval(function() {
                                document.querySelectorAll('video:not([_hlsAttached])').forEach(initHls);
                            }, 2000);
                        };
                        script.onerror = function() { console.log('hls.js load failed'); };
                        document.head.appendChild(script);
                    }
                    
                    if (document.readyState === 'complete') loadHlsAndPlay();
                    else window.addEventListener('load', loadHlsAndPlay);
                    return 'initializing';
                })();
            """.trimIndent()) {}
            // Set right after queuing the script, without waiting for hls.js to load or the
            // manifest to parse, so the overlay is hidden and the flag set even if that load
            // fails.
            activity.playbackStarted = true
            activity.loadingOverlay.visibility = View.GONE
            activity.webView.visibility = View.VISIBLE
            activity.scheduleAutoplayTask()
            return
        }
        // Once any path has set playbackStarted, later pages skip both scripts below, so probing
        // and overlay hiding stop after playback starts.
        if (activity.playbackStarted) return
        // Probe script: returns a JSON string reporting whether the HTML mentions the player
        // marker or an .mp4/.m3u8 source, plus the first matching iframe src, which
        // JsValueCallback loads into the view.
        view?.evaluateJavascript("""
                    (function() {
                        var playerText = document.documentElement.innerHTML;
                        var hasPlayer = playerText.indexOf('player_aaaa') !== -1;
                        var hasVideo = playerText.indexOf('.mp4') !== -1 || playerText.indexOf('.m3u8') !== -1 || playerText.indexOf('wiselife') !== -1;
                        
                        var iframeSrc = '';
                        var iframes = document.querySelectorAll('iframe');
                        for (var i = 0; i < iframes.length; i++) {
                            var src = iframes[i].src || iframes[i].getAttribute('src') || '';
                            if (src.indexOf('dp/') !== -1 || src.indexOf('chak/') !== -1 || src.indexOf('wiselife') !== -1) {
                                iframeSrc = src;
                                break;
                            }
                        }
                        
                        return JSON.stringify({hasPlayer: hasPlayer, hasVideo: hasVideo, length: playerText.length, iframeSrc: iframeSrc});
                    })();
                    """, JsValueCallback(1, view))
        // Hides play overlays, retries autoplay and sends a space key to embedded players
        view?.evaluateJavascript("""(function(){
                        setTimeout(function(){
                            var playOverlays = document.querySelectorAll('[class*="play"], [class*="Play"], [class*="PLAY"], [id*="play"], [id*="Play"]');
                            playOverlays.forEach(function(el){
                                if(el.tagName !== 'VIDEO' && el.tagName !== 'IFRAME'){
                                    var rect = el.getBoundingClientRect();
                                    if(rect.width > 50 && rect.height > 50){
                                        el.style.pointerEvents = 'none';
                                        el.style.opacity = '0';
                                        el.style.display = 'none';
                                    }
                                }
                            });
                            
                            var videos = document.querySelectorAll('video');
                            videos.forEach(function(v){
                                if(v.paused){
                                    v.play().catch(function(e){ console.log('autoplay retry:', e); });
                                }
                            });
                            
                            var iframes = document.querySelectorAll('iframe');
                            iframes.forEach(function(f){
                                try{
                                    f.contentWindow.postMessage('artplayer_keydown:'+JSON.stringify({key:' ',code:'Space',keyCode:32,bubbles:true,cancelable:true}),'*');
                                }catch(e){}
                            });
                        }, 1500);
                    })();""", null)
    }

    /**
     * Each page start posts a new WebViewRetryTask while playback has not started; view.post
     * queues it on the UI thread, so it runs after this callback returns. A null view posts
     * nothing.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (!activity.playbackStarted && view != null) {
            view.post(WebViewRetryTask(activity, view, 2))
        }
    }

    /**
     * Only delegates to super; load errors change no state here, so playbackStarted and the
     * overlay stay as they were.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
    }

    /**
     * HTTP errors are likewise passed to super with no local handling.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, response)
    }

    /**
     * Called on a WebView background thread for every resource request; returning super's result
     * lets WebView load the resource itself.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request yields an empty URL, which matches none of the substrings below and goes
        // straight to super.
        val url = request?.url?.toString() ?: ""
        // Uppercased with Locale.ROOT so the GET comparison does not depend on the device locale;
        // a null method never equals GET.
        val method = request?.method?.uppercase(Locale.ROOT)

        // Re-serves player pages with a script that turns forwarded messages into key events
        if (method == "GET" && (url.contains(".html") || url.contains("player") || url.contains("embed") || url.contains("iframe") || url.contains("tvchak"))) {
            // Any exception, from a bad URL, a timeout or a read failure, is swallowed and the
            // request falls through to super, so WebView then fetches the page on its own.
            try {
                // A URL whose scheme does not yield an HttpURLConnection fails this cast and takes
                // the same catch path.
                val conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
                conn.requestMethod = "GET"
                // Each timeout is 8 seconds, so a stalled host can hold this request for up to 8 s
                // to connect and 8 s per read before the fallback.
                conn.connectTimeout = 8000
                conn.readTimeout = 8000
                // HttpURLConnection follows redirects only within the same protocol, so an
                // http-to-https redirect is not followed here.
                conn.instanceFollowRedirects = true
                // The User-Agent and Referer are set so the refetch resembles WebView's own
                // request for the page.
                conn.setRequestProperty("User-Agent", userAgent)
                conn.setRequestProperty("Referer", activity.referer)
                conn.setRequestProperty("Accept", "text/html,application/xhtml+xml")

                // Reading contentType sends the request; a value with parameters, such as
                // text/html; charset=UTF-8, still passes the startsWith check below and is passed
                // through whole.
                val contentType = conn.contentType ?: "text/html"
                val encoding = conn.contentEncoding ?: "UTF-8"

                // Only HTML is rewritten; any other content type disconnects and lets WebView
                // request the resource again.
                if (contentType.startsWith("text/html", ignoreCase = true)) {
                    val inputStream = conn.inputStream
                    // The whole body is read into memory as one string, decoded by
                    // bufferedReader's default UTF-8.
                    val html = inputStream.bufferedReader().use { it.readText() }
                    inputStream.close()
                    // replace swaps every </head>, matched case-insensitively, for the script
                    // followed by a lowercase </head>. The _dpadInjected guard keeps repeated
                    // copies from adding more than one listener. Without any </head>, the same
                    // script minus its closing tag is prepended instead. The script strips the
                    // 18-character artplayer_keydown: prefix before parsing the JSON.
                    val modified = if (html.contains("</head>", ignoreCase = true)) {
                        html.replace("</head>", """<script>
(function(){
    if(window._dpadInjected) return;
    window._dpadInjected = true;
    window.addEventListener('message', function(e){
        if(typeof e.data === 'string' && e.data.startsWith('artplayer_keydown:')){
            try{
                var data = JSON.parse(e.data.substring(18));
                var evt = new KeyboardEvent('keydown',{key:data.key,code:data.code,keyCode:data.keyCode,bubbles:true,cancelable:true});
                document.dispatchEvent(evt);
                window.dispatchEvent(evt);
                var video = document.querySelector('video');
                if(video) video.dispatchEvent(evt);
            }catch(ex){}
        }
    });
})();
</script>
</head>""", ignoreCase = true)
                    } else {
                        """<script>
(function(){
    if(window._dpadInjected) return;
    window._dpadInjected = true;
    window.addEventListener('message', function(e){
        if(typeof e.data === 'string' && e.data.startsWith('artplayer_keydown:')){
            try{
                var data = JSON.parse(e.data.substring(18));
                var evt = new KeyboardEvent('keydown',{key:data.key,code:data.code,keyCode:data.keyCode,bubbles:true,cancelable:true});
                document.dispatchEvent(evt);
                window.dispatchEvent(evt);
                var video = document.querySelector('video');
                if(video) video.dispatchEvent(evt);
            }catch(ex){}
        }
    });
})();
</script>
</head>""".replace("</head>", "") + html
                    }

                    // The response always reports 200 OK with only this CORS header; the server's
                    // other headers are not carried over.
                    val headers = mapOf("Access-Control-Allow-Origin" to "*")
                    // The rewritten string is encoded with the charset named by encoding and
                    // served from memory.
                    return WebResourceResponse(contentType, encoding, 200, "OK", headers, java.io.ByteArrayInputStream(modified.toByteArray(Charset.forName(encoding))))
                }
                // Reached only for non-HTML responses, after which the request falls through to
                // super.
                conn.disconnect()
            } catch (e: Exception) {
            }
        }
        // Non-matching URLs, non-GET methods, non-HTML responses and failures all end here.
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Flags playback on navigation to the HLS host pattern before the page loads, so onPageStarted
     * posts no retry task for it. onPageFinished still runs its HLS branch because that check
     * comes before the playbackStarted return.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: ""
        if (url.contains("wiselife.blog") || url.contains("ckp.wiselife")) {
            activity.playbackStarted = true
            activity.loadingOverlay.visibility = View.GONE
            activity.webView.visibility = View.VISIBLE
            activity.scheduleAutoplayTask()
        }
        // Returns false for every URL, so WebView loads each navigation itself and this method
        // acts only through its side effects.
        return false
    }
}
