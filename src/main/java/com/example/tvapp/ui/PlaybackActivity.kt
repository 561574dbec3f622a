/*
 * Plays one remote video, optionally with an external SRT subtitle, in an ExoPlayer that onStart
 * builds from intent extras and onStop releases, so each return to the foreground builds a fresh
 * player. onStart chooses Referer and Origin headers for the HTTP requests, sets buffering and
 * track limits, merges the subtitle with the video when one is given, and resumes from a saved
 * position. A main-thread handler runs the control-hide and progress-save runnables, which onStop
 * removes. Progress goes to the watch-history repository on pause and stop, keyed by the full id
 * for single titles or by a stripped base id for series. D-pad keys seek and toggle playback, and
 * the menu key and control buttons open speed and subtitle dialogs.
 */
package com.example.tvapp.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.example.tvapp.R
import com.example.tvapp.TvApplication
import com.example.tvapp.data.local.WatchHistoryEntity
import app.home.PlaybackRunnable
import app.home.PlayerEventListener
import app.home.SeekOnReadyListener
import app.ui.GenericDialogClickListener
import kotlinx.coroutines.launch
import scraper.SiteScraper
import tasks.ProgressSaveTask
import java.net.URLDecoder

/**
 * PlaybackActivity - ExoPlayer 플레이어
 */
class PlaybackActivity : FragmentActivity() {

    /**
     * Set at the end of onStart and cleared in onStop after release; onStart builds a new player
     * only while this is null.
     */
    @JvmField var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    /**
     * Read from the EpisodeId extra in onCreate; an empty value turns off both the database
     * position lookup and saveProgress.
     */
    @JvmField var videoId: String = ""
    /**
     * Bound to the main looper, so the runnables posted on it run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * True between onPause and onResume.
     */
    var paused = false

    @JvmField var videoUrlSaved = false
    /**
     * retryCount and fallbackStarted are reset each time onStart builds a new player, so the
     * counts start over for every fresh player.
     */
    var retryCount = 0
    val maxRetries = 4

    var reachedReady = false
    @JvmField var fallbackStarted = false

    // 자막 활성화 여부 (외부 자막이 로드되면 true)
    private var subtitleEnabled = false

    @JvmField var subtitlesOn = true

    // ID 형식으로 영화 여부 판별 (_epi_/_nid_ 는 시리즈, _movie_ 는 영화, 그 외 분류가 없으면 "_1" 로 끝날 때 영화)
    fun isMovieId(videoId: String) =
                        !videoId.contains("_epi_") &&
                        !videoId.contains("_nid_") &&
                        (videoId.contains("_movie_", ignoreCase = true) ||
                        (!videoId.contains("_drama_", ignoreCase = true) &&
                        !videoId.contains("_variety_", ignoreCase = true) &&
                        !videoId.contains("_animation_", ignoreCase = true) &&
                        !videoId.contains("_popular_", ignoreCase = true) &&
                        !videoId.contains("_hot_", ignoreCase = true) &&
                        videoId.endsWith("_1")))

    /**
     * Drops a trailing '_type_number' part: the greedy regex keeps everything before the last two
     * segments when the last one is all digits, so 'a_b_epi_3' gives 'a_b'. Ids that miss the
     * regex, such as ids with one underscore or a non-numeric end, lose a '_1' ending ('show_1'
     * gives 'show') or else their last segment ('a_b_c' gives 'a_b'). An id with no underscore
     * comes back unchanged.
     */
    fun stripIdSuffix(videoId: String): String {
        // '_타입_번호' 형식의 접미사를 먼저 제거
        val suffixMatch = Regex("""^(.+)_[^_]+_\d+$""").find(videoId)
        if (suffixMatch != null) {
            return suffixMatch.groupValues[1]
        }

        var base = videoId
        if (base.endsWith("_1")) {
            base = base.removeSuffix("_1")
        } else if (base.contains("_")) {
            base = base.substringBeforeLast("_")
        }
        return base
    }

    // 재생 속도 목록
    @JvmField val playbackSpeeds = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)
    /**
     * Index into playbackSpeeds, where 2 is 1.0f; showSpeedDialog falls back to it when the
     * player's speed is not in the list, and it updates the index on each choice.
     */
    @JvmField var speedIndex = 2 // 기본 1.0x

    lateinit var bufferingSpinner: ProgressBar

    /**
     * Delay of 20 seconds before hideControlsTask first runs after onStart.
     */
    private val hideDelayMs = 20_000L
    val hideControlsTask = PlaybackRunnable(this, 0)

    /**
     * Posted once when playback starts and removed again in onStop and onDestroy.
     */
    private val progressSaveTask = ProgressSaveTask(7, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero animation ids turn off the transition animation when the activity opens.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_playback)

        playerView = findViewById(R.id.video_view)
        bufferingSpinner = findViewById(R.id.buffering_spinner)

        videoId = intent.getStringExtra("EpisodeId") ?: ""
    }

    override fun onDestroy() {
        // onStop already removes this callback; removing it again here does nothing if it is not
        // queued.
        super.onDestroy()
        // 핸들러 콜백 해제
        handler.removeCallbacks(progressSaveTask)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                player?.let {
                    // Seeks back 10 seconds, floored at 0: from 4,000 ms the target is 0, not
                    // -6,000.
                    val newPos = (it.currentPosition - 10_000).coerceAtLeast(0)
                    it.seekTo(newPos)
                }
                // The key is consumed even when no player exists yet.
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                player?.let {
                    // Seeks ahead 10 seconds, capped at the duration once it is known; while the
                    // duration is C.TIME_UNSET the target is left uncapped.
                    val newPos = (it.currentPosition + 10_000).let { pos -> if (it.duration == C.TIME_UNSET) pos else pos.coerceAtMost(it.duration) }
                    it.seekTo(newPos)
                }
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                player?.let {
                    if (it.isPlaying) it.pause() else it.play()
                }
                return true
            }
            KeyEvent.KEYCODE_MENU -> {
                // The chosen item position, 0 or 1, is handled by GenericDialogClickListener.
                val options = arrayOf("재생속도", "화질 설정")
                android.app.AlertDialog.Builder(this)
                    .setTitle("설정")
                    .setItems(options, GenericDialogClickListener(2, this))
                    .show()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        paused = true
        // Saving here as well as in onStop stores the position while the player still exists,
        // since onStop releases it.
        saveProgress()
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onStart() {
        super.onStart()

        // onStop always clears player, so coming back from the background rebuilds playback from
        // the intent extras and restarts the resume logic.
        if (player == null) {
            retryCount = 0
            fallbackStarted = false
            val videoUrl = intent.getStringExtra("VideoUrl")
            val subtitleUrl = intent.getStringExtra("SubtitleUrl") // 외부 자막 URL

            // A missing URL or one not starting with 'http' ends the activity before any player is
            // built.
            if (videoUrl.isNullOrEmpty()) {
                Toast.makeText(this, "Invalid video URL", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            if (!videoUrl.startsWith("http")) {
                Toast.makeText(this, "Invalid URL format", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

            // In this method only the error path hides the spinner again.
            bufferingSpinner.visibility = View.VISIBLE

            // 비디오 URL 디코딩 처리
            val decodedVideoUrl = try {
                // A URL that already has its "://" is used as it is, so a signed query stays intact.
                // Decodes percent-escapes once before use; on failure the raw URL is kept.
                // URLDecoder also turns '+' into a space.
                if (videoUrl.contains("://")) videoUrl else URLDecoder.decode(videoUrl, "UTF-8")
            } catch (e: Exception) {
                videoUrl
            }

            val passedReferer = intent.getStringExtra("RefererUrl")
            val SITE_URL = SiteScraper.baseUrl
            val appRefererUrl = when {
                // 특정 도메인은 Referer 고정
                decodedVideoUrl.contains("wiselife.blog", ignoreCase = true) -> "https://wiselife.blog/"

                // bodaponi 도메인은 전달된 Referer, 없으면 사이트 루트 사용
                decodedVideoUrl.contains("bodaponi", ignoreCase = true) -> passedReferer?.takeIf { it.isNotEmpty() } ?: "$SITE_URL/"

                !passedReferer.isNullOrEmpty() -> try {
                    val uri = Uri.parse(passedReferer)
                    "${uri.scheme}://${uri.host}/"
                } catch (e: Exception) {
                    "$SITE_URL/"
                }

                else -> "$SITE_URL/"
            }

            // Origin is the chosen Referer without its trailing slash. Connect and read timeouts
            // are 25 and 45 seconds, redirects may switch between http and https, and a POST stays
            // a POST across a 302.
            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(
                    mapOf(
                        "Referer" to appRefererUrl,
                        "Origin" to appRefererUrl.removeSuffix("/"),
                        "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                        "Accept" to "*/*",
                        "Accept-Language" to "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7",
                        "Connection" to "keep-alive"
                    )
                )
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(25000)
                .setReadTimeoutMs(45000)
                .setKeepPostFor302Redirects(true)

            // Buffers 15 to 60 seconds ahead, starts playback once 3 seconds are buffered, and
            // resumes after a stall once 5 are. Time thresholds take priority and no byte target
            // is set, so buffer duration, not size in bytes, is the limit.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    15_000,
                    60_000,
                    3_000,
                    5_000
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(C.LENGTH_UNSET)
                .build()

            // Caps video at 1920x1080 and prefers Korean audio and text tracks, without forcing
            // the highest bitrate.
            val trackSelector = DefaultTrackSelector(this)
            val trackParams = trackSelector.buildUponParameters()
                .setMaxVideoSize(1920, 1080)
                .setPreferredAudioLanguage("ko")
                .setPreferredTextLanguage("ko")
                .setForceHighestSupportedBitrate(false)
                .build()
            trackSelector.parameters = trackParams

            // Decoder fallback lets the player try another decoder when the first one fails to
            // initialise.
            val newPlayer = ExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .setRenderersFactory(
                    // media3 1.4 turned legacy subtitle decoding off; the SRT that
                    // SingleSampleMediaSource delivers needs it on.
                    object : DefaultRenderersFactory(this) {
                        // Replaces the default text renderers with this single one, so every
                        // subtitle track goes through the legacy-decoding renderer.
                        override fun buildTextRenderers(context: Context, output: TextOutput, outputLooper: Looper, extensionRendererMode: Int, out: ArrayList<Renderer>) {
                            out.add(TextRenderer(output, outputLooper).apply { experimentalSetLegacyDecodingEnabled(true) })
                        }
                    }
                        .setEnableDecoderFallback(true)
                )
                .build()

            playerView.player = newPlayer

            // Next and previous buttons are hidden because only one media source is ever set.
            playerView.setShowNextButton(false)
            playerView.setShowPreviousButton(false)

            // White text with a black outline over a transparent background and window; the null
            // typeface keeps the default.
            playerView.subtitleView?.setStyle(
                CaptionStyleCompat(
                    android.graphics.Color.WHITE,
                    android.graphics.Color.TRANSPARENT,
                    android.graphics.Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                    android.graphics.Color.BLACK,
                    null
                )
            )

            try {
                // 외부 자막이 있으면 영상 소스와 병합
                val mediaItemBuilder = MediaItem.Builder()
                    // 디코딩된 URL 사용
                    .setUri(decodedVideoUrl)

                // The SRT is fetched with its own data source, which sends the same Referer,
                // Origin and User-Agent. It is loaded as a single sample marked Korean and
                // selected by default, then merged with the progressive video; C.TIME_UNSET leaves
                // its duration unknown.
                if (!subtitleUrl.isNullOrEmpty()) {
                    // 외부 자막용 데이터 소스 팩토리
                    val subtitleDataSourceFactory = DefaultHttpDataSource.Factory()
                        .setDefaultRequestProperties(
                            mapOf(
                                "Referer" to appRefererUrl,
                                "Origin" to appRefererUrl.removeSuffix("/"),
                                "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
                            )
                        )
                        .setAllowCrossProtocolRedirects(true)

                    val subtitleSource = SingleSampleMediaSource.Factory(subtitleDataSourceFactory)
                        .createMediaSource(
                            MediaItem.Subtitle(
                                Uri.parse(subtitleUrl),
                                MimeTypes.APPLICATION_SUBRIP,
                                "ko", // 한국어
                                C.SELECTION_FLAG_DEFAULT
                            ),
                            C.TIME_UNSET
                        )

                    val videoSource = ProgressiveMediaSource.Factory(httpDataSourceFactory)
                        .createMediaSource(mediaItemBuilder.build())

                    val mergedSource = MergingMediaSource(videoSource, subtitleSource)
                    newPlayer.setMediaSource(mergedSource)
                    // Only this branch sets subtitleEnabled, which setupControls reads to decide
                    // whether the subtitle button works.
                    subtitleEnabled = true
                } else {
                    val mediaItem = mediaItemBuilder.build()
                    val videoSource: MediaSource = ProgressiveMediaSource.Factory(httpDataSourceFactory)
                        .createMediaSource(mediaItem)
                    newPlayer.setMediaSource(videoSource)
                }

                newPlayer.prepare()

                val initialPosition = intent.getLongExtra("InitialPosition", 0L)
                // Positions of 5 seconds or less are ignored, matching saveProgress, which stores
                // nothing under 5,000 ms; a position from the intent wins over the database.
                if (initialPosition > 5000) {
                    // prepare() loads asynchronously, so the state is seldom READY yet, and the
                    // seek is then deferred to SeekOnReadyListener.
                    if (newPlayer.playbackState == Player.STATE_READY) {
                        newPlayer.seekTo(initialPosition)
                    } else {
                        newPlayer.addListener(SeekOnReadyListener(newPlayer, initialPosition))
                    }
                    Toast.makeText(this, "이전 위치부터 재생합니다", Toast.LENGTH_SHORT).show()
                } else if (videoId.isNotEmpty()) {
                    // 저장된 위치가 없는 경우 DB에서 새로 조회
                    val repository = (this.application as TvApplication).historyRepository
                    // The lookup runs in a coroutine, so play() below starts from the beginning
                    // and the seek happens only once the stored record arrives.
                    lifecycleScope.launch {
                        val savedPosition = repository.getWatchHistory(videoId)?.lastPosition ?: 0L
                        if (savedPosition > 5000) newPlayer.seekTo(savedPosition)
                    }
                }

                // The controls, the hide timer and the progress task are set up only after the
                // media source was set without error; the exception path skips them and finishes.
                newPlayer.play()
                setupControls(newPlayer)

                // hideControlsTask is cancelled in onStop.
                handler.postDelayed(hideControlsTask, hideDelayMs)
                // Runs progressSaveTask right away on the main thread.
                handler.post(progressSaveTask)
                newPlayer.addListener(PlayerEventListener(this))
            } catch (e: Exception) {
                e.printStackTrace()
                bufferingSpinner.visibility = View.GONE
                Toast.makeText(this, "Playback error: ${e.message}", Toast.LENGTH_SHORT).show()
                finish()
            }

            player = newPlayer
        }
    }

    override fun onStop() {
        super.onStop()
        // Progress is saved before release because saveProgress reads the position from player and
        // returns early once it is null.
        saveProgress()
        handler.removeCallbacks(progressSaveTask)
        handler.removeCallbacks(hideControlsTask)
        // Released on every stop; onStart rebuilds it from the intent.
        player?.release()
        player = null
    }

    /** 재생 위치 DB 저장 */
    private fun saveProgress() {
        // A position below 5 seconds is not stored, so any older saved record stays as it is.
        if (videoId.isEmpty()) return
        val currentPlayer = player ?: return
        // The position is read now, before the coroutine starts, so the coroutine never touches
        // the player, which onStop releases right after this call.
        val pos = currentPlayer.currentPosition
        if (pos < 5_000) return
        val repository = (this.application as TvApplication).historyRepository
        lifecycleScope.launch {
            val entity = WatchHistoryEntity(
                episodeId = videoId,
                lastPosition = pos
            )
            // Ids containing 'drama', 'epi' or 'nid_', in any case, go to series history under
            // stripIdSuffix's base id, so 'show_epi_3' is stored under 'show'; all other ids are
            // stored as single entries under the full id.
            if (videoId.contains("drama", ignoreCase = true) || videoId.contains("epi", ignoreCase = true) || videoId.contains("nid_", ignoreCase = true)) {
                val baseId = stripIdSuffix(videoId)
                repository.upsertSeriesHistory(baseId, entity, 0)
            } else {
                repository.upsertHistory(entity)
            }
        }
    }

    /** 플레이어 컨트롤 버튼 설정 */
    private fun setupControls(player: ExoPlayer) {
        val btnSubtitle = playerView.findViewById<ImageButton>(R.id.btn_subtitle)
        val btnSpeed = playerView.findViewById<ImageButton>(R.id.btn_speed)

        // 자막 버튼: 자막이 있을 때만 활성화
        if (subtitleEnabled) {
            btnSubtitle.apply {
                setImageResource(android.R.drawable.ic_menu_compass)
                setOnClickListener { showSubtitleDialog(player) }
            }
        } else {
            btnSubtitle.apply {
                setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                imageAlpha = 77
                setOnClickListener { Toast.makeText(this@PlaybackActivity, "자막 없음", Toast.LENGTH_SHORT).show() }
            }
        }

        // 재생속도 변경 버튼
        btnSpeed.apply {
            setImageResource(android.R.drawable.ic_menu_view)
            setOnClickListener { showSpeedDialog(player) }
        }
    }

    private fun showQualityDialog() {
        Toast.makeText(this, "화질 설정 미구현", Toast.LENGTH_SHORT).show()
    }

    /** 자막 토글 다이얼로그 */
    private fun showSubtitleDialog(player: ExoPlayer) {
        // The dialog offers only the action opposite to the current state.
        val options = if (subtitleEnabled) arrayOf("자막 끄기") else arrayOf("자막 켜기")
        android.app.AlertDialog.Builder(this)
            .setTitle("자막 설정")
            .setItems(options) { _, _ ->
                subtitleEnabled = !subtitleEnabled
                // The flag is flipped before this check, so the icon, the toast and the track
                // setting all follow the new state.
                if (subtitleEnabled) {
                    // 자막 켜기 상태 → 버튼 아이콘 활성화
                    playerView.findViewById<ImageButton>(R.id.btn_subtitle)?.apply {
                        setImageResource(android.R.drawable.ic_menu_compass)
                        imageAlpha = 255
                    }
                    Toast.makeText(this, "자막 켜짐", Toast.LENGTH_SHORT).show()
                } else {
                    // 자막 끄기 상태 → 버튼 아이콘 흐리게
                    playerView.findViewById<ImageButton>(R.id.btn_subtitle)?.apply {
                        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                        // 0.3f * 255 is 76.5, which toInt truncates to 76.
                        imageAlpha = (0.3f * 255).toInt()
                    }
                    Toast.makeText(this, "자막 꺼짐", Toast.LENGTH_SHORT).show()
                }

                // 트랙 파라미터 적용: 비활성화 상태(false)일 때만 TRACK_TYPE_TEXT를 비활성화함
                player.trackSelectionParameters = player.trackSelectionParameters
                    .buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitleEnabled)
                    .build()
            }
            .show()
    }

    /** 재생 속도 변경 다이얼로그 */
    private fun showSpeedDialog(player: ExoPlayer) {
        // Labels come from the float values, such as '0.5x' and '1.0x'.
        val speedLabels = playbackSpeeds.map { "${it}x" }.toTypedArray()
        // indexOf needs an exact float match, so a speed not in the list falls back to speedIndex;
        // a speed of 1.0f maps to index 2.
        val currentIndex = playbackSpeeds.indexOf(player.playbackParameters.speed).takeIf { it >= 0 } ?: speedIndex
        android.app.AlertDialog.Builder(this)
            .setTitle("재생 속도")
            .setSingleChoiceItems(speedLabels, currentIndex) { dialog, which ->
                speedIndex = which
                // Only the speed is given, so pitch keeps its default of 1.
                player.setPlaybackParameters(PlaybackParameters(playbackSpeeds[which]))
                dialog.dismiss()
            }
            .setNegativeButton("취소", null)
            .show()
    }
}
