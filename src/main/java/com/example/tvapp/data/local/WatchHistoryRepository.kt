/*
 * Wraps WatchHistoryDao so that every write stamps lastWatched with the current time. Position and
 * completion changes try an update first and insert a new row only when no row matched.
 */
package com.example.tvapp.data.local

import android.content.Context

/** Playback progress of episodes and series, kept in watch_history. */
class WatchHistoryRepository(context: Context) {
    private val dao: WatchHistoryDao = AppDatabase.getDatabase(context).watchHistoryDao()

    suspend fun getWatchHistory(episodeId: String): WatchHistoryEntity? = dao.getHistory(episodeId)

    suspend fun upsertHistory(history: WatchHistoryEntity) {
        dao.upsert(history.copy(lastWatched = System.currentTimeMillis()))
    }

    /** Stores the progress under the series key; the row keeps the played episode's full id. */
    suspend fun upsertSeriesHistory(seriesId: String, history: WatchHistoryEntity, episodeNumber: Int) {
        // A history that already carries a videoId keeps it; otherwise its own episodeId becomes
        // the videoId before the key is replaced.
        dao.upsert(
            history.copy(
                episodeId = seriesId,
                videoId = history.videoId ?: history.episodeId,
                episodeNumber = episodeNumber,
                lastWatched = System.currentTimeMillis()
            )
        )
    }

    suspend fun updatePlaybackPosition(episodeId: String, position: Long) {
        val now = System.currentTimeMillis()
        // A first save inserts a row with isCompleted false. Later saves change only the position
        // and time, keeping completion, videoId and episodeNumber.
        if (dao.updatePosition(episodeId, position, now) == 0) {
            dao.upsert(WatchHistoryEntity(episodeId = episodeId, lastPosition = position, lastWatched = now))
        }
    }

    suspend fun markAsCompleted(episodeId: String) {
        val now = System.currentTimeMillis()
        if (dao.markCompleted(episodeId, now) == 0) {
            // A row created here starts at position 0.
            dao.upsert(WatchHistoryEntity(episodeId = episodeId, isCompleted = true, lastWatched = now))
        }
    }

    suspend fun clearAll() {
        dao.deleteAll()
    }
}
