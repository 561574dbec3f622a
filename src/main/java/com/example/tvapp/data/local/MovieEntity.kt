package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A title's cached details. programId is the site's vod id. The tmdb* columns were added by
 * migrations 3->4 and 5->6 and are nullable, as those ALTER TABLE statements make them.
 */
@Entity(tableName = "movies")
data class MovieEntity(
    @PrimaryKey
    val programId: String,
    val title: String,
    val category: String?,
    val cardImageUrl: String?,
    val backgroundImageUrl: String?,
    val videoUrl: String?,
    val description: String?,
    val scrapedYear: Int? = null,
    val lastUpdated: Long = System.currentTimeMillis(),
    val lastEpisodeCheck: Long = 0,
    val lastPosition: Long = 0,
    val isCompleted: Boolean = false,
    val tmdbId: Int? = null,
    val tmdbPosterPath: String? = null,
    val tmdbBackdropPath: String? = null,
    val tmdbOverview: String? = null,
    val tmdbVoteAverage: Double? = null,
    val tmdbGenres: String? = null,
    val tmdbCast: String? = null,
    val tmdbLastUpdated: Long? = null,
    val tmdbMediaType: String? = null,
    val tmdbOriginalPosterPath: String? = null,
    val tmdbProviders: String? = null,
    val tmdbYear: Int? = null,
    val tmdbCountry: String? = null,
    val tmdbLastSync: Long? = null
)
