package com.example.tvapp.model

import java.io.Serializable
import scraper.TmdbCast

/**
 * One title of the site as the rows, the details screen and the repository pass it around (the
 * "movie" extra). The scraper fills the first seven fields; the repository adds the description,
 * the year, the episodes and the TMDB data.
 */
data class Movie(
    var id: Long,
    var title: String?,
    var description: String? = null,
    var backgroundImageUrl: String? = null,
    var cardImageUrl: String? = null,
    // The detail page's address as scraped; after the detail fetch, the first play link.
    var videoUrl: String? = null,
    // The category label the title was listed under ("영화", "드라마", ...).
    var genre: String? = null,
    var scrapedYear: Int? = null,
    var tmdbId: Int? = null,
    // "movie" or "tv"
    var tmdbMediaType: String? = null,
    var tmdbPosterPath: String? = null,
    var tmdbBackdropPath: String? = null,
    var tmdbOverview: String? = null,
    var tmdbVoteAverage: Double? = null,
    // Genre names joined with ", "
    var tmdbGenres: String? = null,
    var tmdbCast: List<TmdbCast>? = null,
    var tmdbYear: Int? = null,
    var tmdbCountry: String? = null,
    // Streaming providers joined with ", "
    var tmdbProviders: String? = null,
) : Serializable {
    var episodes: MutableList<Episode> = ArrayList()
}
