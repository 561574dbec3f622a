package com.example.tvapp.model

import java.io.Serializable

/**
 * One play link of a title. id is "{siteId}_{nid}"; videoUrl is the play page (or, once resolved,
 * the stream); the tmdb fields come from the TMDB season data.
 */
data class Episode(
    val id: String,
    val title: String,
    val thumbnailUrl: String? = null,
    var videoUrl: String? = null,
    var subtitleUrl: String? = null,
    val episodeNumber: Int = 0,
    var tmdbEpisodeNumber: Int = 0,
    var tmdbName: String? = null,
    var tmdbOverview: String? = null,
    var tmdbStillPath: String? = null,
    var tmdbAirDate: String? = null,
) : Serializable
