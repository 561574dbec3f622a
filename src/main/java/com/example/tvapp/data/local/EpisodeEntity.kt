/*
 * Room row for one episode. A foreign key links it to its program's row in movies with CASCADE, so
 * deleting a movie deletes its episodes, and an episode can only be inserted if its programId
 * already exists in movies.
 */
package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "episodes",
    foreignKeys = [
        ForeignKey(
            entity = MovieEntity::class,
            parentColumns = ["programId"],
            childColumns = ["programId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["programId"])]
)
/**
 * Unless it is passed in, lastUpdated takes the time at which the object is built.
 */
data class EpisodeEntity(
    @PrimaryKey
    val episodeId: String,
    val programId: String,
    val episodeNumber: Int,
    val title: String,
    val thumbnailUrl: String?,
    val videoUrl: String?,
    val subtitleUrl: String? = null,
    val lastUpdated: Long = System.currentTimeMillis(),
    val isAvailable: Boolean = true, // true: available, false: unavailable
    // TMDB KEY INFO
    val tmdbStillPath: String? = null,
    val tmdbOverview: String? = null,
    val tmdbAirDate: String? = null,
    val tmdbName: String? = null
)
