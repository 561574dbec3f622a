/*
 * Room database holding movies, episodes, watch history and domain settings at schema version 6,
 * handed out as a process-wide singleton through getDatabase. Files at version 3, 4 or 5 run the
 * chained migrations in order, each adding nullable columns or a table. Any version without a
 * migration path is dropped and rebuilt by the destructive fallback.
 */
package com.example.tvapp.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version needs a matching Migration in getDatabase, or existing installs lose their data
 * through the destructive fallback.
 */
@Database(
    entities = [
        MovieEntity::class, 
        EpisodeEntity::class, 
        WatchHistoryEntity::class, 
        DomainConfigEntity::class
    ], 
    version = 6, 
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun movieDao(): MovieDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun domainConfigDao(): DomainConfigDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Adds the TMDB columns as nullable, so existing movie rows keep their data and get NULL
         * in each new column.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(
                database: SupportSQLiteDatabase
            ) {
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbId INTEGER")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbPosterPath TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbBackdropPath TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbOverview TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbVoteAverage REAL")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbGenres TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbCast TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbLastUpdated INTEGER")
                // Episodes get their own TMDB columns in the same step.
                database.execSQL("ALTER TABLE episodes ADD COLUMN tmdbStillPath TEXT")
                database.execSQL("ALTER TABLE episodes ADD COLUMN tmdbOverview TEXT")
                database.execSQL("ALTER TABLE episodes ADD COLUMN tmdbAirDate TEXT")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // CategoryMapping 테이블 생성
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS CategoryMapping (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "oldCategory TEXT NOT NULL, " +
                    "newCategory TEXT NOT NULL)"
                )
                
                // 6개 카테고리 초기값 삽입
                database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('오늘의 핫업데이트', 'hot')")
                // The six seeded pairs match the MAPPINGS table in CategoryMapper; on an empty
                // table, AUTOINCREMENT gives them ids 1 to 6 in insertion order.
                database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('영화', 'movie')")
                database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('드라마', 'drama')")
                database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('예능', 'variety')")
                database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('애니', 'animation')")
                database.execSQL("INSERT INTO CategoryMapping (oldCategory, newCategory) VALUES ('인기영상', 'popular')")
            }
        }

        /**
         * These columns are also nullable, so the ALTER statements succeed on tables that already
         * hold rows.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // MovieEntity: 새로운 tmdb 필드 추가
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbMediaType TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbOriginalPosterPath TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbProviders TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbYear INTEGER")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbCountry TEXT")
                database.execSQL("ALTER TABLE movies ADD COLUMN tmdbLastSync INTEGER")
                
                // EpisodeEntity: 새로운 tmdbName 필드 추가
                database.execSQL("ALTER TABLE episodes ADD COLUMN tmdbName TEXT")
            }
        }

        /**
         * Double-checked locking: the unlocked read serves the common case, and the second read
         * inside synchronized stops two threads that both saw null from building two databases.
         */
        fun getDatabase(
            context: Context
        ): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Uses the application context so the singleton does not hold on to an Activity
                // passed in. A version-3 file, for example, runs the 3→4, 4→5 and 5→6 migrations
                // in sequence on first open.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "tv_app_database"
                )
                .addMigrations(MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
