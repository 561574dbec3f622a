/*
 * Room access to watch_history rows keyed by episodeId: a single-row read, a replacing insert, a
 * full delete, and two targeted updates that return the number of rows changed, so callers can
 * insert a row when none matched.
 */
package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WatchHistoryDao {
    @Query("SELECT * FROM watch_history WHERE episodeId = :episodeId")
    suspend fun getHistory(episodeId: String): WatchHistoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(history: WatchHistoryEntity)

    /** Returns the number of rows changed, 0 when there is no history yet. */
    @Query("UPDATE watch_history SET lastPosition = :position, lastWatched = :lastWatched WHERE episodeId = :episodeId")
    suspend fun updatePosition(episodeId: String, position: Long, lastWatched: Long): Int

    @Query("UPDATE watch_history SET isCompleted = 1, lastWatched = :lastWatched WHERE episodeId = :episodeId")
    suspend fun markCompleted(episodeId: String, lastWatched: Long): Int

    @Query("DELETE FROM watch_history")
    suspend fun deleteAll()
}
