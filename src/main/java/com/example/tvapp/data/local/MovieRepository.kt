/*
 * Serves a title's details from the movies and episodes tables when its cached row is fresh;
 * otherwise it scrapes the detail page, matches the title on TMDB, fetches movie or show details
 * and one season's episodes, and writes both tables. The programIdOf key ties a title's movies row
 * to its episode rows. A movie's own position and completion live in its movies row, while episode
 * progress is passed on to WatchHistoryRepository. getOrFetchMovie drives the flow: isFresh
 * decides whether to scrape, matchCategory picks the category to search with, and applyTmdb and
 * applyDetails fill a Movie in place. fromCache and toEntity convert between rows and models, and
 * the clear and reset methods drop cached data.
 */
package com.example.tvapp.data.local

import android.content.Context
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import org.json.JSONArray
import org.json.JSONObject
import scraper.MovieDetailFetcher
import scraper.TmdbMovieFetcher
import scraper.MovieMatcher
import scraper.SeasonFetcher
import scraper.SiteScraper
import scraper.TmdbCast
import scraper.TmdbMatchResult
import scraper.TmdbMovieDetails
import scraper.TmdbSeasonDetailsFull
import scraper.TmdbEpisodeFull
import scraper.TmdbTvDetailsResult
import scraper.TvShowFetcher

/**
 * Titles' details (detail page + TMDB) cached in movies/episodes, the movies' own positions, and
 * the episodes' watch history through WatchHistoryRepository.
 */
class MovieRepository(context: Context) {
    private val database = AppDatabase.getDatabase(context)
    private val movieDao = database.movieDao()
    private val episodeDao = database.episodeDao()
    private val history = WatchHistoryRepository(context)

    companion object {
        /** A series' episode list is scraped again once it is older than this. */
        const val EPISODE_CHECK_INTERVAL_MS = 6 * 60 * 60 * 1000L

        // Captures the digits after "/id/": a link such as ".../vod/detail/id/4521.html" gives the
        // key "4521". A null link, or one without "/id/", falls back to movie.id.
        private val SITE_ID = Regex("""/id/(\d+)""")

        /** The key of a title in movies: the site's vod id from its link, else the row id. */
        @JvmStatic
        fun programIdOf(movie: Movie): String =
            movie.videoUrl?.let { SITE_ID.find(it)?.groupValues?.get(1) } ?: movie.id.toString()
    }

    /**
     * The title with its description, episodes and TMDB data: from the DB when fresh, else scraped
     * from its detail page, matched on TMDB and stored.
     */
    suspend fun getOrFetchMovie(movie: Movie): Movie {
        // The same key reads the cached row and its episodes and is written into every row stored
        // below.
        val programId = programIdOf(movie)
        val cached = movieDao.getMovieByProgramId(programId)
        // A fresh row is returned with its stored episodes, with no scraping and no TMDB call.
        if (cached != null && isFresh(cached)) {
            return fromCache(movie, cached, episodeDao.getEpisodesByProgramId(programId))
        }
        // The fetcher and applyTmdb fill this copy in place, so the caller's object keeps its
        // top-level fields. episodes is declared outside the constructor, so copy() starts it as a
        // new empty list.
        val detailed = movie.copy()
        val detailUrl = movie.videoUrl
        // Only a link containing "/vod/detail/" is scraped. The fetcher's return value is not
        // used; the steps below read the fields of detailed.
        if (detailUrl != null && detailUrl.contains("/vod/detail/")) {
            SiteScraper.runFetcher<Movie>(MovieDetailFetcher(detailed, null))
        } else {
            // Any other link keeps the caller's episodes, copied into a new list because copy()
            // left detailed.episodes empty.
            detailed.episodes = movie.episodes.toMutableList()
        }
        // If the fetch gives no description and no description is cached either, the row is still
        // stored with a null description. isFresh then treats it as stale, so the page is tried
        // again on the next call.
        if (detailed.description == null && cached?.description != null) {
            // The page could not be read: the stored details stay and are served.
            return fromCache(movie, cached, episodeDao.getEpisodesByProgramId(programId))
        }
        // One timestamp serves lastUpdated, lastEpisodeCheck, both TMDB timestamps and every
        // episode row.
        val now = System.currentTimeMillis()
        val category = matchCategory(detailed)
        var asMovie = CategoryMapper.isMovie(category)
        // A null title is searched as an empty string.
        var match = MovieMatcher.findBestMatch(0, detailed.title ?: "", category)
        if (match == null && CategoryMapper.isAnimation(category)) {
            // Theatrical animation is listed with the animated series: searched again as a movie.
            match = MovieMatcher.findBestMatch(1, detailed.title ?: "", category)
            // If the retry also finds nothing, asMovie becomes false whatever isMovie(category)
            // returned. With no match, asMovie has no further effect.
            asMovie = match != null
        }
        // With no match, the TMDB fields stored are those copied from the caller's movie, and
        // tmdbLastUpdated and tmdbLastSync are stored as null.
        if (match != null) {
            applyTmdb(detailed, match, asMovie)
        }
        // lastPosition and isCompleted are carried over from the old row, so refreshing the
        // details keeps a movie's progress; with no old row they start at 0 and false.
        // tmdbOriginalPosterPath keeps the search result's poster even after applyDetails replaces
        // tmdbPosterPath.
        movieDao.insertMovie(
            MovieEntity(
                programId = programId,
                title = detailed.title ?: "",
                category = detailed.genre,
                cardImageUrl = detailed.cardImageUrl,
                backgroundImageUrl = detailed.backgroundImageUrl,
                videoUrl = detailed.videoUrl,
                description = detailed.description,
                scrapedYear = detailed.scrapedYear,
                lastUpdated = now,
                lastEpisodeCheck = now,
                lastPosition = cached?.lastPosition ?: 0L,
                isCompleted = cached?.isCompleted ?: false,
                tmdbId = detailed.tmdbId,
                tmdbPosterPath = detailed.tmdbPosterPath,
                tmdbBackdropPath = detailed.tmdbBackdropPath,
                tmdbOverview = detailed.tmdbOverview,
                tmdbVoteAverage = detailed.tmdbVoteAverage,
                tmdbGenres = detailed.tmdbGenres,
                tmdbCast = detailed.tmdbCast?.let { castToJson(it) },
                tmdbLastUpdated = if (match != null) now else null,
                tmdbMediaType = detailed.tmdbMediaType,
                tmdbOriginalPosterPath = match?.posterPath?.ifEmpty { null },
                tmdbProviders = detailed.tmdbProviders,
                tmdbYear = detailed.tmdbYear,
                tmdbCountry = detailed.tmdbCountry,
                tmdbLastSync = if (match != null) now else null
            )
        )
        // Replacing the movie row cascades to its episodes, so they are written again after it.
        episodeDao.insertEpisodes(detailed.episodes.map { toEntity(it, programId, now) })
        // Returns the filled copy rather than rereading the rows, so the episodes keep their
        // scraped order.
        return detailed
    }

    // The hot, popular and search lists mix movies and series: there a title whose page has a
    // single play link without an episode marker is matched as a movie.
    private fun matchCategory(movie: Movie): String? {
        val genre = movie.genre ?: return null
        val english = CategoryMapper.toEnglish(genre)
        val mixed = english == "hot" || english == "popular" || !CategoryMapper.isKnown(genre)
        // Example: a title in the hot list with one link that parseEpisodeNumber reads as 0 is
        // searched as "영화". Two links, or one link read as episode 3, keep the listed genre.
        val single = movie.episodes.size == 1 && SiteScraper.parseEpisodeNumber(movie.episodes[0].title) == 0
        return if (mixed && single) "영화" else genre
    }

    // A cleared row (lastUpdated 0) or one without a description is stale; a series also goes
    // stale once its episode check is older than EPISODE_CHECK_INTERVAL_MS.
    private fun isFresh(entity: MovieEntity): Boolean {
        if (entity.description == null || entity.lastUpdated <= 0L) return false
        // Example: a series checked 7 hours ago is 25,200,000 ms old, past the 21,600,000 ms
        // interval, so it is stale. A row whose tmdbMediaType is "movie" stays fresh however old
        // its episode check is.
        return entity.tmdbMediaType == "movie" ||
            System.currentTimeMillis() - entity.lastEpisodeCheck < EPISODE_CHECK_INTERVAL_MS
    }

    /**
     * The search-result fields are set first, so they remain when a details fetch returns null and
     * the method returns early.
     */
    private suspend fun applyTmdb(movie: Movie, match: TmdbMatchResult, isMovie: Boolean) {
        movie.tmdbId = match.tmdbId
        movie.tmdbMediaType = if (isMovie) "movie" else "tv"
        movie.tmdbPosterPath = match.posterPath?.ifEmpty { null }
        movie.tmdbBackdropPath = match.backdropPath?.ifEmpty { null }
        movie.tmdbOverview = match.overview?.ifEmpty { null }
        movie.tmdbVoteAverage = match.voteAverage
        movie.tmdbCountry = match.originCountry
        if (isMovie) {
            val details = SiteScraper.runFetcher<TmdbMovieDetails?>(
                TmdbMovieFetcher(match.tmdbId, "ko-KR", "KR", null)
            ) ?: return
            applyDetails(movie, details.posterPath, details.backdropPath, details.overview, details.voteAverage,
                details.releaseDate, details.genres, details.cast, details.providers)
        } else {
            val details = SiteScraper.runFetcher<TmdbTvDetailsResult?>(
                TvShowFetcher(match.tmdbId, "ko-KR", "KR", null)
            ) ?: return
            applyDetails(movie, details.posterPath, details.backdropPath, details.overview, details.voteAverage,
                details.firstAirDate, details.genres, details.cast, details.providers)
            // The season comes from the info parsed out of the title and defaults to 1 when none
            // was parsed.
            val season = match.parsedInfo.season ?: 1
            val seasonData = SiteScraper.runFetcher<TmdbSeasonDetailsFull?>(
                SeasonFetcher(match.tmdbId, season, "ko-KR", null)
            ) ?: return
            // filterIsInstance casts the entries and drops any of another type.
            val tmdbEpisodes = seasonData.episodes.filterIsInstance<TmdbEpisodeFull>()
            for (episode in movie.episodes) {
                // Episodes are paired by number. A scraped episode with no TMDB entry of the same
                // number keeps its TMDB fields unset, and when numbers repeat, the first TMDB
                // entry wins.
                val tmdb = tmdbEpisodes.firstOrNull { it.episodeNumber == episode.episodeNumber } ?: continue
                episode.tmdbEpisodeNumber = tmdb.episodeNumber
                episode.tmdbName = tmdb.name?.ifEmpty { null }
                episode.tmdbOverview = tmdb.overview?.ifEmpty { null }
                episode.tmdbStillPath = tmdb.stillPath?.ifEmpty { null }
                episode.tmdbAirDate = tmdb.airDate?.ifEmpty { null }
            }
        }
    }

    /**
     * A non-empty poster, backdrop or overview replaces the search value, while a null or empty
     * one leaves it. Rating, year, genres, cast and providers are always overwritten, so a null
     * list sets the field to null.
     */
    private fun applyDetails(
        movie: Movie, posterPath: String?, backdropPath: String?, overview: String?, voteAverage: Double,
        date: String?, genres: List<*>?, cast: List<*>?, providers: List<*>?
    ) {
        posterPath?.ifEmpty { null }?.let { movie.tmdbPosterPath = it }
        backdropPath?.ifEmpty { null }?.let { movie.tmdbBackdropPath = it }
        overview?.ifEmpty { null }?.let { movie.tmdbOverview = it }
        movie.tmdbVoteAverage = voteAverage
        // The year is the first four characters of the date: "2019-05-30" gives 2019, and an empty
        // or malformed date gives null.
        movie.tmdbYear = date?.take(4)?.toIntOrNull()
        movie.tmdbGenres = genres?.joinToString(", ")
        movie.tmdbCast = cast?.filterIsInstance<TmdbCast>()
        movie.tmdbProviders = providers?.joinToString(", ")
    }

    /**
     * Cached columns are laid over the caller's movie. Title, images and genre keep the caller's
     * values, videoUrl falls back to the caller's when the row has none, and a null TMDB column
     * replaces the caller's value with null.
     */
    private fun fromCache(movie: Movie, entity: MovieEntity, episodes: List<EpisodeEntity>): Movie {
        val result = movie.copy(
            description = entity.description,
            videoUrl = entity.videoUrl ?: movie.videoUrl,
            scrapedYear = entity.scrapedYear,
            tmdbId = entity.tmdbId,
            tmdbMediaType = entity.tmdbMediaType,
            tmdbPosterPath = entity.tmdbPosterPath,
            tmdbBackdropPath = entity.tmdbBackdropPath,
            tmdbOverview = entity.tmdbOverview,
            tmdbVoteAverage = entity.tmdbVoteAverage,
            tmdbGenres = entity.tmdbGenres,
            tmdbCast = entity.tmdbCast?.let { castFromJson(it) },
            tmdbYear = entity.tmdbYear,
            tmdbCountry = entity.tmdbCountry,
            tmdbProviders = entity.tmdbProviders
        )
        result.episodes = episodes.map {
            Episode(
                id = it.episodeId,
                title = it.title,
                thumbnailUrl = it.thumbnailUrl,
                videoUrl = it.videoUrl,
                subtitleUrl = it.subtitleUrl,
                episodeNumber = it.episodeNumber,
                tmdbEpisodeNumber = if (it.tmdbName != null || it.tmdbStillPath != null) it.episodeNumber else 0,
                tmdbName = it.tmdbName,
                tmdbOverview = it.tmdbOverview,
                tmdbStillPath = it.tmdbStillPath,
                tmdbAirDate = it.tmdbAirDate
            )
        }.toMutableList()
        return result
    }

    /**
     * Only the TMDB fields that have columns are stored; fromCache rebuilds tmdbEpisodeNumber.
     */
    private fun toEntity(episode: Episode, programId: String, now: Long) = EpisodeEntity(
        episodeId = episode.id,
        programId = programId,
        episodeNumber = episode.episodeNumber,
        title = episode.title,
        thumbnailUrl = episode.thumbnailUrl,
        videoUrl = episode.videoUrl,
        subtitleUrl = episode.subtitleUrl,
        lastUpdated = now,
        tmdbStillPath = episode.tmdbStillPath,
        tmdbOverview = episode.tmdbOverview,
        tmdbAirDate = episode.tmdbAirDate,
        tmdbName = episode.tmdbName
    )

    /**
     * Builds a JSON array of {name, character, profile_path} objects, which castFromJson reads
     * back.
     */
    private fun castToJson(cast: List<TmdbCast>): String {
        val array = JSONArray()
        for (member in cast) {
            // org.json's put with a null value leaves the key out. castFromJson's optString then
            // returns "", so a null profilePath comes back as an empty string.
            array.put(
                JSONObject().put("name", member.name).put("character", member.character)
                    .put("profile_path", member.profilePath)
            )
        }
        return array.toString()
    }

    /**
     * Malformed JSON throws JSONException here, and the exception propagates out of fromCache and
     * getOrFetchMovie.
     */
    private fun castFromJson(json: String): List<TmdbCast> {
        val array = JSONArray(json)
        return (0 until array.length()).map {
            val member = array.getJSONObject(it)
            TmdbCast(member.optString("name"), member.optString("character"), member.optString("profile_path"))
        }
    }

    /** 0 when the movie has no row or no saved position. */
    suspend fun getMovieLastPosition(movieId: String): Long =
        movieDao.getMovieByProgramId(movieId)?.lastPosition ?: 0L

    /**
     * movieId is the programIdOf key, the same one getMovieLastPosition reads.
     */
    suspend fun updateMovieLastPosition(movieId: String, position: Long) {
        movieDao.updateLastPosition(movieId, position)
    }

    /**
     * Sets the flag on the movies row. Episode completion goes through markAsCompleted instead.
     */
    suspend fun markMovieAsCompleted(movieId: String) {
        movieDao.updateCompleted(movieId, true)
    }

    /**
     * Episode progress is keyed by episode id in watch_history, not by the title's programId.
     */
    suspend fun getWatchHistory(episodeId: String): WatchHistoryEntity? = history.getWatchHistory(episodeId)

    suspend fun updatePlaybackPosition(episodeId: String, position: Long) {
        history.updatePlaybackPosition(episodeId, position)
    }

    suspend fun markAsCompleted(episodeId: String) {
        history.markAsCompleted(episodeId)
    }

    suspend fun updateEpisodeVideoAndSubtitleUrl(episodeId: String, videoUrl: String, subtitleUrl: String?) {
        // Stores the resolved stream and subtitle links on the episode row and stamps its update
        // time. A null subtitleUrl is stored as given.
        episodeDao.updateVideoUrl(episodeId, videoUrl, subtitleUrl, System.currentTimeMillis())
    }

    /** Movies, episodes and the watch history. */
    suspend fun clearAllCache() {
        // Episode rows are deleted first, then the movies rows they belong to.
        episodeDao.deleteAllEpisodes()
        movieDao.deleteAllMovies()
        history.clearAll()
    }

    /** Movies and episodes; the watch history stays. */
    suspend fun clearMovieAndEpisodeCache() {
        episodeDao.deleteAllEpisodes()
        movieDao.deleteAllMovies()
    }

    /**
     * Drops the resolved video URLs of every non-movie title's episodes and makes their episode
     * lists stale, so they are scraped again; TMDB data stays.
     */
    suspend fun resetNonMovieEpisodeCache() {
        // A title counts as non-movie only when its TMDB media type is not "movie" and its stored
        // category is not a movie category. An unmatched title whose category is a movie category
        // is left alone.
        val programIds = movieDao.getAllMovies()
            .filter { it.tmdbMediaType != "movie" && !CategoryMapper.isMovie(it.category) }.map { it.programId }
        // With no ids, both DAO calls are skipped.
        if (programIds.isEmpty()) return
        episodeDao.clearEpisodeDataByProgramIds(programIds)
        // Episode data is cleared before the check time is reset; isFresh compares
        // lastEpisodeCheck, so the next getOrFetchMovie scrapes these series again.
        movieDao.resetEpisodeCheckTime(programIds)
    }
}
