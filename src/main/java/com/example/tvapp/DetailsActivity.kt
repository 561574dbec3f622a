package com.example.tvapp

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ContentNotFoundCoroutine
import app.ui.EpisodeAdapter
import app.ui.LoadErrorCoroutine
import app.ui.LoadLastPosition
import app.ui.LoadMovieDetailsJob
import app.ui.PlaybackErrorCoroutine
import app.ui.episodeClickHandler
import app.ui.episodeHeaderUpdater
import app.ui.playFromLastPosition
import app.ui.scrollToResumeEpisode
import coil.load
import com.example.tvapp.data.local.MovieRepository
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tmdb.TmdbApi

/**
 * Details of the `movie` extra: title, poster/backdrop, overview, genres and cast, and for a
 * series its episodes. Play (enabled once the details have loaded) and an episode click go
 * through the resume prompt to PlaybackFallback.
 */
class DetailsActivity : AppCompatActivity() {
    lateinit var loadingSpinner: ProgressBar
    lateinit var playButton: Button
    lateinit var episodeHeader: TextView
    private lateinit var titleView: TextView
    private lateinit var posterView: ImageView
    private lateinit var backdropView: ImageView
    private lateinit var overviewView: TextView
    private lateinit var genresView: TextView
    private lateinit var castView: TextView
    private lateinit var episodeList: RecyclerView

    var currentMovie: Movie? = null
    var movieLoaded = false
    // Set when play is pressed before the details have loaded; LoadMovieDetailsJob then plays.
    var pendingAutoPlay = false
    // The title's key in movies, under which its last position is stored.
    val movieKey: String get() = currentMovie?.let { MovieRepository.programIdOf(it) } ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        loadingSpinner = findViewById(R.id.details_progress)
        playButton = findViewById(R.id.btn_play)
        episodeHeader = findViewById(R.id.episode_header)
        titleView = findViewById(R.id.details_title)
        posterView = findViewById(R.id.details_poster)
        backdropView = findViewById(R.id.details_backdrop)
        overviewView = findViewById(R.id.details_overview)
        genresView = findViewById(R.id.details_genres)
        castView = findViewById(R.id.details_cast)
        episodeList = findViewById(R.id.episode_list)
        episodeHeader.visibility = View.GONE
        episodeList.visibility = View.GONE

        val movie = intent.getSerializableExtra("movie") as? Movie
        if (movie == null) {
            launchCoroutine(ContentNotFoundCoroutine(this, null))
            return
        }
        try {
            currentMovie = movie
            bindMovie(movie)
            playButton.isEnabled = false
            playButton.setOnClickListener { onPlayClicked() }
            lifecycleScope.launch { LoadMovieDetailsJob(this@DetailsActivity, movie).run() }
        } catch (e: Exception) {
            launchCoroutine(LoadErrorCoroutine(this, null))
        }
    }

    // The Java coroutine bodies (SuspendLambda) are launched as they are.
    @Suppress("UNCHECKED_CAST")
    private fun launchCoroutine(block: Any) {
        lifecycleScope.launch(block = block as suspend CoroutineScope.() -> Unit)
    }

    fun bindMovie(movie: Movie) {
        titleView.text = movie.title
        overviewView.text = movie.tmdbOverview?.takeIf { it.isNotBlank() } ?: movie.description ?: ""
        genresView.text = movie.tmdbGenres ?: ""
        castView.text = movie.tmdbCast?.joinToString(", ") { it.name } ?: ""
        val poster = movie.tmdbPosterPath?.let { "${TmdbApi.imageBaseUrl}/w500$it" } ?: movie.cardImageUrl
        val backdrop = movie.tmdbBackdropPath?.let { "${TmdbApi.imageBaseUrl}/w780$it" } ?: movie.backgroundImageUrl ?: poster
        posterView.load(poster) { placeholder(R.drawable.ic_placeholder_image); error(R.drawable.ic_placeholder_image) }
        backdropView.load(backdrop)
    }

    fun showEpisodes(episodes: List<Episode>) {
        val adapter = EpisodeAdapter(episodes, episodeClickHandler(), null)
        adapter.onItemFocus = episodeHeaderUpdater(episodes)
        episodeList.layoutManager = LinearLayoutManager(this)
        episodeList.adapter = adapter
        episodeHeader.visibility = View.VISIBLE
        episodeList.visibility = View.VISIBLE
        lifecycleScope.launch { scrollToResumeEpisode(episodeList, episodes) }
    }

    // A series plays its first episode, a movie itself, as LoadMovieDetailsJob does for autoplay.
    private fun onPlayClicked() {
        val movie = currentMovie ?: return
        if (!movieLoaded) {
            pendingAutoPlay = true
        } else if (movie.episodes.isNotEmpty()) {
            playEpisode(movie.episodes[0])
        } else {
            playMovie()
        }
    }

    fun playEpisode(episode: Episode) {
        val url = episode.videoUrl ?: ""
        lifecycleScope.launch { LoadLastPosition(this@DetailsActivity, false, url, episode.id).load() }
    }

    // Without a play page (the details listed none) the title is not on the site: the not-found
    // toast closes the screen.
    fun playMovie() {
        val url = currentMovie?.videoUrl
        if (url == null || !url.contains("/vod/play/")) {
            launchCoroutine(ContentNotFoundCoroutine(this, null))
            return
        }
        lifecycleScope.launch { LoadLastPosition(this@DetailsActivity, false, url, movieKey).load() }
    }

    fun onEpisodeClicked(episode: Episode) = playEpisode(episode)

    // Plays at once from the episode's saved position, without the resume prompt.
    fun onEpisodeLongClicked(episode: Episode) {
        val index = currentMovie?.episodes?.indexOf(episode) ?: 0
        lifecycleScope.launch { playFromLastPosition(historyKeyFor(episode, index), episode.videoUrl ?: "") }
    }

    fun historyKeyFor(episode: Episode, index: Int): String =
        episode.id.ifEmpty { "${movieKey}_${index + 1}" }

    fun showPlaybackError() = launchCoroutine(PlaybackErrorCoroutine(this, null))
}
