package com.example.tvapp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Playback progress under a history key: an episode id, or a series' stripped id, in which case
 * videoId keeps the full id of the episode that was played.
 */
@Entity(tableName = "watch_history")
data class WatchHistoryEntity(
    @PrimaryKey
    val episodeId: String,
    val lastPosition: Long = 0,
    val isCompleted: Boolean = false,
    val lastWatched: Long = System.currentTimeMillis(),
    val videoId: String? = null,
    val episodeNumber: Int = 0
)
