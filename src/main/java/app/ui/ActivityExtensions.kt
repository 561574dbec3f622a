package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.core.PlayRequest
import app.core.PlaybackFallback
import com.example.tvapp.DetailsActivity
import com.example.tvapp.SplashActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.data.local.AppDatabase
import com.example.tvapp.data.local.DomainRepository
import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import util.UpdateManager

// Starts playback from the position saved in the watch history, or from the start if there is none.
suspend fun DetailsActivity.playFromLastPosition(historyKey: String, videoUrl: String) {
    try {
        val repository = (application as TvApplication).movieRepository
        val history = repository.getWatchHistory(historyKey)
        // A missing history entry yields 0L, so a title that was never watched starts from the
        // beginning.
        val startPosition = history?.lastPosition ?: 0L
        PlaybackFallback.resolvePlaybackUrl(PlayRequest(this, videoUrl, historyKey, startPosition))
    } catch (e: Exception) {
        // The error is shown on the Main dispatcher because this suspend function may run
        // elsewhere, and a failing history lookup lands here as well as a failing URL resolution.
        withContext(Dispatchers.Main) {
            showPlaybackError()
        }
    }
}

// Shows the cleaned-up title of the episode at the given index, or its number when the title is empty.
fun DetailsActivity.episodeHeaderUpdater(episodes: List<Episode>): (Int) -> Unit = { index ->
    if (index >= 0 && index < episodes.size) {
        val episode = episodes[index]
        // A null title becomes empty, and each prefix is removed at most once, in this order. For
        // example, "제목: Episode 2" loses "제목: " and then "Episode ", leaving "2".
        val title = (episode.title ?: "").trim()
            .removePrefix("제목: ")
            .removePrefix("부제: ")
            .removePrefix("에피소드 ")
            .removePrefix("Episode ")
            .trim()
        val episodeNumber = episode.episodeNumber
        // When the title is empty, the header falls back to the episode number, so 5 gives "제5화".
        // If the number is 0 or less, it uses the 1-based index instead, so index 2 gives "회차 3".
        // An out-of-range index leaves the header unchanged.
        episodeHeader.text = if (title.isNotEmpty()) {
            title
        } else if (episodeNumber > 0) {
            "제${episodeNumber}화"
        } else {
            "회차 ${index + 1}"
        }
    }
}

/**
 * The click action is wrapped as an (Episode) -> Unit value so it can be passed where a callback
 * of that type is expected.
 */
fun DetailsActivity.episodeClickHandler(): (Episode) -> Unit = { episode ->
    onEpisodeClicked(episode)
}

fun DetailsActivity.episodeLongClickHandler(): (Episode) -> Unit = { episode ->
    onEpisodeLongClicked(episode)
}

// Moves the episode list to the first episode that was started but not finished.
suspend fun DetailsActivity.scrollToResumeEpisode(recyclerView: RecyclerView, episodes: List<Episode>) {
    try {
        val repository = (application as TvApplication).movieRepository
        // This stays 0 when no episode is in progress, so the list then shows the first episode.
        var resumeIndex = 0
        for ((index, episode) in episodes.withIndex()) {
            val history = repository.getWatchHistory(historyKeyFor(episode, index))
            // Completed episodes and ones at position 0 are skipped. The break keeps the earliest
            // match.
            if (history != null && !history.isCompleted && history.lastPosition > 0L) {
                resumeIndex = index
                break
            }
        }
        if (!isFinishing) {
            // The scroll is posted to the view's queue, and nothing is posted when the activity is
            // already finishing.
            recyclerView.post {
                // This guards the empty list: with no episodes, resumeIndex 0 is not below size 0,
                // so no scroll happens.
                if (resumeIndex < episodes.size) {
                    recyclerView.scrollToPosition(resumeIndex)
                }
            }
        }
    } catch (e: Exception) {
        // On any failure, focus goes to the list instead of scrolling.
        recyclerView.post {
            if (!isFinishing) {
                recyclerView.requestFocus()
            }
        }
    }
}

// Downloads the update APK and starts installing it; on failure remembers the time and continues the launch.
suspend fun SplashActivity.downloadAndInstallUpdate(apkUrl: String) {
    try {
        val file = UpdateManager.downloadApk(apkUrl, this)
        // A null file is treated as a failed download.
        if (file != null) {
            Toast.makeText(this, "다운로드 완료, 설치 중...", Toast.LENGTH_SHORT).show()
            UpdateManager.installApk(this, file)
            // A stored time of 0L clears the recorded failure once installation has been started.
            saveUpdateFailedTime(this, 0L)
            // Returns here so goToMain runs only after a failed download.
            finish()
            return
        }
        Toast.makeText(this, "다운로드 실패", Toast.LENGTH_SHORT).show()
        saveUpdateFailedTime(this, System.currentTimeMillis())
        goToMain()
    } catch (e: Exception) {
        Toast.makeText(this, "다운로드 오류: ${e.message}", Toast.LENGTH_SHORT).show()
        saveUpdateFailedTime(this, System.currentTimeMillis())
        goToMain()
    }
}

/**
 * This writes to "tvapp_prefs", a different file from the "app_prefs" used by openPreferences.
 * apply() commits the write asynchronously.
 */
private fun saveUpdateFailedTime(context: Context, time: Long) {
    val preferences = context.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
    preferences.edit().putLong("update_failed_time", time).apply()
}

fun TvApplication.openDatabase(): AppDatabase = AppDatabase.getDatabase(this)

fun TvApplication.createDomainRepository() = DomainRepository(this)

fun TvApplication.createMovieRepository() = MovieRepository(this)

fun TvApplication.openPreferences(): SharedPreferences = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

// Completed once initDomain has picked the domain.
private val domainReady = CompletableDeferred<String>()

/**
 * This suspends until initDomain completes domainReady. Because the deferred is top-level, it is
 * completed once per process, and later complete calls have no effect on what is returned.
 */
suspend fun TvApplication.awaitDomain(): String = domainReady.await()

// Picks the domain to use, points the API client at it and remembers it; falls back to the current base URL.
suspend fun TvApplication.initDomain() {
    try {
        val currentDomain = domainRepository.getCurrentDomain()
        val lastUsedDomain = openPreferences().getString("last_used_domain", null)
        // A null result from updateDomain keeps the current base URL.
        val url = updateDomain(currentDomain, lastUsedDomain) ?: ApiClient.baseUrl
        // Cached services are dropped only when the URL actually changes.
        if (ApiClient.baseUrl != url) {
            ApiClient.serviceCache.clear()
        }
        ApiClient.baseUrl = url
        openPreferences().edit().putString("last_used_domain", url).apply()
        domainReady.complete(url)
    } catch (e: Exception) {
        // On failure, the base URL is left as it was but domainReady still completes, so
        // awaitDomain callers do not wait forever.
        val fallbackUrl = ApiClient.baseUrl
        openPreferences().edit().putString("last_used_domain", fallbackUrl).apply()
        domainReady.complete(fallbackUrl)
    }
}

/**
 * This delegates to getOrFetchMovie.
 */
suspend fun loadMovie(repository: MovieRepository, movie: Movie) = repository.getOrFetchMovie(movie)
