/*
 * Room data-access interface for the episodes table. It reads a program's episodes in episode
 * order, writes rows with replace-on-key inserts and updates single columns by episodeId. Cleanup
 * works per program or across the whole table. The clear queries null out the links but leave the
 * TMDB columns. Every method is suspend, so it must be called from a coroutine.
 */
package com.example.tvapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EpisodeDao {
    /**
     * Because the list is ordered by episodeNumber, updateEpisodeNumber changes where an episode
     * appears here. An unknown programId returns an empty list.
     */
    @Query("SELECT * FROM episodes WHERE programId = :programId ORDER BY episodeNumber ASC")
    suspend fun getEpisodesByProgramId(programId: String): List<EpisodeEntity>

    @Query("SELECT * FROM episodes WHERE episodeId = :episodeId")
    suspend fun getEpisodeById(episodeId: String): EpisodeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEpisodes(episodes: List<EpisodeEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEpisode(episode: EpisodeEntity)

    /**
     * If subtitleUrl is omitted, its default null overwrites any stored subtitle. lastUpdated
     * defaults to the time of the call.
     */
    @Query("UPDATE episodes SET videoUrl = :videoUrl, subtitleUrl = :subtitleUrl, lastUpdated = :lastUpdated " +
           "WHERE episodeId = :episodeId")
    suspend fun updateVideoUrl(
        episodeId: String,
        videoUrl: String,
        subtitleUrl: String? = null,
        lastUpdated: Long = System.currentTimeMillis()
    )

    /**
     * Keeps only the listed ids within one program and leaves other programs untouched. An empty
     * list removes every episode of that program.
     */
    @Query("DELETE FROM episodes WHERE episodeId NOT IN (:episodeIds) AND programId = :programId")
    suspend fun deleteOldEpisodes(programId: String, episodeIds: List<String>)

    @Query("DELETE FROM episodes")
    suspend fun deleteAllEpisodes()

    @Query("UPDATE episodes SET isAvailable = :isAvailable WHERE episodeId = :episodeId")
    suspend fun updateAvailability(episodeId: String, isAvailable: Boolean)

    @Query("UPDATE episodes SET tmdbStillPath = :stillPath, tmdbOverview = :overview, tmdbAirDate = :airDate, tmdbName = :name WHERE episodeId = :episodeId")
    suspend fun updateTmdbData(
        episodeId: String,
        stillPath: String,
        overview: String,
        airDate: String,
        name: String? = null
    )

    @Query("UPDATE episodes SET episodeNumber = :episodeNumber, lastUpdated = :lastUpdated WHERE episodeId = :episodeId")
    suspend fun updateEpisodeNumber(
        episodeId: String,
        episodeNumber: Int,
        lastUpdated: Long = System.currentTimeMillis()
    )

    /**
     * This query has no WHERE clause. Every row is kept, but each one loses its links, is marked
     * unavailable and gets lastUpdated 0. Titles, numbers and tmdb columns stay.
     */
    @Query("UPDATE episodes SET videoUrl = NULL, subtitleUrl = NULL, lastUpdated = 0, isAvailable = 0")
    suspend fun clearEpisodeDataKeepTmdb() // Clears episode data but keeps TMDB cache

    @Query("DELETE FROM episodes WHERE programId IN (:programIds)")
    suspend fun deleteEpisodesByProgramIds(programIds: List<String>)

    @Query("UPDATE episodes SET videoUrl = NULL, subtitleUrl = NULL, lastUpdated = 0, isAvailable = 0 WHERE programId IN (:programIds)")
    suspend fun clearEpisodeDataByProgramIds(programIds: List<String>)

    @Query("SELECT episodeId FROM episodes WHERE programId = :programId")
    suspend fun getEpisodeIdsByProgramId(programId: String): List<String>
}
