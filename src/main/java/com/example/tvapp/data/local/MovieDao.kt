/*
 * Room data-access interface for the movies table, keyed by programId. It lists rows newest
 * lastUpdated first, updates single columns, and tracks playback through lastPosition and
 * isCompleted. Deletes here also reach the episodes table, because EpisodeEntity's foreign key
 * cascades from programId.
 */
package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MovieDao {
    /**
     * After the clear query sets lastUpdated to 0, the rows tie and their order is unspecified.
     */
    @Query("SELECT * FROM movies ORDER BY lastUpdated DESC")
    suspend fun getAllMovies(): List<MovieEntity>

    @Query("SELECT * FROM movies WHERE programId = :programId")
    suspend fun getMovieByProgramId(programId: String): MovieEntity?

    @Query("SELECT * FROM movies WHERE category = :category ORDER BY lastUpdated DESC")
    suspend fun getMoviesByCategory(category: String): List<MovieEntity>

    /**
     * Zero is the lowest timestamp, so the listed programs read as never checked.
     * updateEpisodeCheckTime stores a time chosen by the caller.
     */
    @Query("UPDATE movies SET lastEpisodeCheck = 0 WHERE programId IN (:programIds)")
    suspend fun resetEpisodeCheckTime(programIds: List<String>)

    @Query("UPDATE movies SET lastEpisodeCheck = :timestamp WHERE programId = :programId")
    suspend fun updateEpisodeCheckTime(programId: String, timestamp: Long)

    /**
     * REPLACE removes the existing row before inserting. Because the key on episodes cascades,
     * re-inserting a known programId also drops that program's episode rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovies(movies: List<MovieEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovie(movie: MovieEntity)

    @Query("UPDATE movies SET videoUrl = :videoUrl, lastUpdated = :lastUpdated WHERE programId = :programId")
    suspend fun updateVideoUrl(
        programId: String,
        videoUrl: String,
        lastUpdated: Long = System.currentTimeMillis()
    )

    @Query("UPDATE movies SET description = :description, lastUpdated = :lastUpdated WHERE programId = :programId")
    suspend fun updateDescription(
        programId: String,
        description: String,
        lastUpdated: Long = System.currentTimeMillis()
    )

    /**
     * An empty list deletes every movie, and with it every episode.
     */
    @Query("DELETE FROM movies WHERE programId NOT IN (:programIds)")
    suspend fun deleteOldMovies(programIds: List<String>)

    @Query("DELETE FROM movies")
    suspend fun deleteAllMovies()

    @Query("SELECT programId FROM movies")
    suspend fun getAllProgramIds(): List<String>

    @Query("SELECT programId FROM movies WHERE category IN (:categories)")
    suspend fun getProgramIdsByCategories(categories: List<String>): List<String>

    @Query("DELETE FROM movies WHERE programId IN (:programIds)")
    suspend fun deleteMoviesByProgramIds(programIds: List<String>)

    /**
     * This query has no WHERE clause. Every movie keeps its row but loses its link, description,
     * check time and playback progress.
     */
    @Query("UPDATE movies SET videoUrl = NULL, description = NULL, lastUpdated = 0, lastEpisodeCheck = 0, lastPosition = 0, isCompleted = 0")
    suspend fun clearMovieDataKeepTmdb() // Clears movie data but keeps TMDB cache

    @Query("UPDATE movies SET lastPosition = :position WHERE programId = :programId")
    suspend fun updateLastPosition(programId: String, position: Long)

    @Query("UPDATE movies SET isCompleted = :isCompleted WHERE programId = :programId")
    suspend fun updateCompleted(programId: String, isCompleted: Boolean)
}
