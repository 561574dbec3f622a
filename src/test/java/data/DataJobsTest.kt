/*
 * Robolectric tests that run the app's data layer against a local HTTP server started by SiteStub:
 * picking the site domain at startup, migrating an old database, and fetching, scoring and storing
 * title details. Before each test, pointAppAtStandIn starts a fresh server and points the app,
 * HomeHarness's outside addresses and DomainRepository's fallback at it; stop shuts it down
 * afterward. With the application loaded lazily, that setup runs before TvApplication.onCreate, so
 * the startup domain check already sees the server. Tests share the application, its Room database
 * and SiteScraper's static baseUrl, which is why scraping helpers set baseUrl themselves before
 * reading pages.
 */
package data

import com.example.tvapp.TvApplication
import com.example.tvapp.data.local.AppDatabase
import com.example.tvapp.data.local.DomainRepository
import com.example.tvapp.model.Movie
import android.database.sqlite.SQLiteDatabase
import com.sun.net.httpserver.HttpServer
import home.HomeHarness
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.util.ReflectionHelpers
import scraper.MovieSearchFetcher
import scraper.SiteScraper
import scraper.TmdbSearchResult
import scraper.TvSearchFetcher
import stubs.SiteStub

/** Job 1 (site address at start) and the title details behind jobs 3 and 7, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DataJobsTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Nothing normally listens on loopback port 1, so connections fail; the tests use this as a
     * domain that does not answer.
     */
    private val unreachable = "http://127.0.0.1:1"

    @Before
    fun pointAppAtStandIn() {
        server = SiteStub.start(0)
        base = SiteStub.baseUrl(server)
        HomeHarness.pointAppAt(base)
        // This is set before the application is first touched, so the fallback that onCreate tries
        // already names this server.
        DomainRepository.FALLBACK_DOMAIN = base
    }

    @After
    fun stop() {
        server.stop(0)
    }

    /**
     * The first call in a test is what creates the lazily loaded application and runs its
     * onCreate.
     */
    private fun app() = RuntimeEnvironment.getApplication() as TvApplication

    private fun stored(): String? = runBlocking { app().domainRepository.getCurrentDomain() }

    @Test
    fun siteAddressAtStart() {
        // onCreate with nothing stored: the default domain answers, is used and saved.
        val app = app()
        // onCreate checks and saves the domain off the test thread, so the test waits until the
        // saved value becomes base.
        awaitStartup()
        assertEquals(base, stored())
        assertEquals(base, SiteScraper.baseUrl)

        // A stored domain that answers is kept.
        SiteScraper.baseUrl = unreachable
        // baseUrl was first set to the dead address, so this assertion shows that updateDomain
        // itself restored base from the stored domain.
        assertEquals(base, runBlocking { app.updateDomain(app.domainRepository.getCurrentDomain(), null) })
        assertEquals(base, SiteScraper.baseUrl)
        assertEquals(base, stored())

        // A stored domain that does not answer gives way to the default, which is saved.
        runBlocking { app.domainRepository.saveDomain(unreachable) }
        assertEquals(base, runBlocking { app.updateDomain(app.domainRepository.getCurrentDomain(), null) })
        assertEquals(base, SiteScraper.baseUrl)
        assertEquals(base, stored())

        // Neither the stored nor the default domain answers: the backup info page names the
        // address, which is used and saved.
        DomainRepository.FALLBACK_DOMAIN = "http://127.0.0.1:2"
        runBlocking { app.domainRepository.saveDomain(unreachable) }
        assertEquals(base, runBlocking { app.updateDomain(app.domainRepository.getCurrentDomain(), null) })
        assertEquals(base, SiteScraper.baseUrl)
        assertEquals(base, stored())
    }

    private fun awaitStartup() {
        // The loop polls every 50 ms for up to 30 s and returns quietly on timeout, leaving the
        // next assertEquals to report the failure.
        val end = System.currentTimeMillis() + 30_000
        while (stored() != base && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test
    fun version3DatabaseMigratesToTheEntities() {
        // A database left by version 3 (before the TMDB columns) keeps its rows through 3->4->5->6
        // and passes Room's check against the entities.
        val app = app()
        awaitStartup()
        // The open instance is closed and the static INSTANCE is cleared by reflection, so the
        // next getDatabase reopens the file and runs the migrations.
        AppDatabase.getDatabase(app).close()
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "INSTANCE", null)
        val file = app.getDatabasePath("tv_app_database")
        // The file is deleted so the schema built by hand below starts from an empty database.
        SQLiteDatabase.deleteDatabase(file)
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE movies (programId TEXT NOT NULL, title TEXT NOT NULL, category TEXT, cardImageUrl TEXT, backgroundImageUrl TEXT, videoUrl TEXT, description TEXT, scrapedYear INTEGER, lastUpdated INTEGER NOT NULL, lastEpisodeCheck INTEGER NOT NULL, lastPosition INTEGER NOT NULL, isCompleted INTEGER NOT NULL, PRIMARY KEY(programId))")
            db.execSQL("CREATE TABLE episodes (episodeId TEXT NOT NULL, programId TEXT NOT NULL, episodeNumber INTEGER NOT NULL, title TEXT NOT NULL, thumbnailUrl TEXT, videoUrl TEXT, subtitleUrl TEXT, lastUpdated INTEGER NOT NULL, isAvailable INTEGER NOT NULL, PRIMARY KEY(episodeId), FOREIGN KEY(programId) REFERENCES movies(programId) ON UPDATE NO ACTION ON DELETE CASCADE)")
            db.execSQL("CREATE INDEX index_episodes_programId ON episodes (programId)")
            db.execSQL("CREATE TABLE watch_history (episodeId TEXT NOT NULL, lastPosition INTEGER NOT NULL, isCompleted INTEGER NOT NULL, lastWatched INTEGER NOT NULL, videoId TEXT, episodeNumber INTEGER NOT NULL, PRIMARY KEY(episodeId))")
            db.execSQL("CREATE TABLE domain_config (id INTEGER NOT NULL, currentDomain TEXT NOT NULL, lastUpdated INTEGER NOT NULL, isActive INTEGER NOT NULL, PRIMARY KEY(id))")
            // One movie with lastPosition 42000 and category 드라마, plus one episode, are the rows
            // the migrations must carry over.
            db.execSQL("INSERT INTO movies VALUES ('203', '경성 백화점 사람들의 하루', '드라마', NULL, NULL, NULL, '설명', NULL, 1, 1, 42000, 0)")
            db.execSQL("INSERT INTO episodes VALUES ('203_1', '203', 1, '1화', NULL, NULL, NULL, 1, 1)")
            // Setting the SQLite user_version to 3 makes Room run each migration step from 3
            // upward on the next open.
            db.version = 3
        }
        val database = AppDatabase.getDatabase(app)
        // Reopening runs the migrations; a missing step or a schema mismatch throws here, before
        // any assertion.
        val movie = runBlocking { database.movieDao().getMovieByProgramId("203") }!!
        assertEquals(42000L, movie.lastPosition)
        // The old row had no TMDB data, so its tmdbId comes out null after the columns are added.
        assertEquals(null, movie.tmdbId)
        assertEquals("1화", runBlocking { database.episodeDao().getEpisodeById("203_1") }!!.title)
        // After migrating, the CategoryMapping table must exist and map the old row's category to
        // drama.
        database.openHelper.readableDatabase.query("SELECT newCategory FROM CategoryMapping WHERE oldCategory = '드라마'").use {
            assertTrue(it.moveToFirst())
            assertEquals("drama", it.getString(0))
        }
    }

    /**
     * The method reads page 1 of the category through SiteScraper and returns the card whose title
     * matches exactly; first throws NoSuchElementException when no card matches.
     */
    private fun listed(category: String, title: String): Movie {
        // Scraping reads the shared SiteScraper.baseUrl, so it is set to this test's server first.
        SiteScraper.baseUrl = base
        val movies = runBlocking { SiteScraper.fetchPageData(1, 30, category) }
        return movies.first { it.title == title }
    }

    @Test
    fun movieDetailsComeFromTheSiteAndTmdbAndAreStored() {
        val repository = app().movieRepository
        val movie = listed("영화", "달빛 아래 검은 고양이의 밤 (2021)")

        // The result merges the site's page with TMDB's answer; the expected values below are the
        // ones the server returns for this title.
        val detailed = runBlocking { repository.getOrFetchMovie(movie) }
        assertTrue(detailed.description!!.isNotBlank())
        assertEquals(7101, detailed.tmdbId)
        assertEquals("movie", detailed.tmdbMediaType)
        assertEquals("/p7101.png", detailed.tmdbPosterPath)
        assertEquals("/b7101.png", detailed.tmdbBackdropPath)
        assertEquals("스릴러, 미스터리", detailed.tmdbGenres)
        assertEquals(listOf("한지민서", "박태오", "최은별"), detailed.tmdbCast!!.map { it.name })
        assertEquals("넷플릭스", detailed.tmdbProviders)
        assertEquals(2021, detailed.tmdbYear)
        assertTrue(detailed.videoUrl!!.contains("/vod/play/id/101/"))

        // The details are stored under program id 101, the same id that appears in the play URL
        // checked above.
        val row = runBlocking { app().appDatabase.movieDao().getMovieByProgramId("101") }
        assertNotNull(row)
        assertEquals(7101, row!!.tmdbId)
        assertEquals(detailed.description, row.description)

        // Fresh in the DB: served from there even with TMDB and the site gone.
        server.stop(0)
        // A second read must return the same description, poster, cast order and episode ids that
        // were stored, with no network available.
        val again = runBlocking { repository.getOrFetchMovie(movie) }
        assertEquals(detailed.description, again.description)
        assertEquals("/p7101.png", again.tmdbPosterPath)
        assertEquals(listOf("한지민서", "박태오", "최은별"), again.tmdbCast!!.map { it.name })
        assertEquals(detailed.episodes.map { it.id }, again.episodes.map { it.id })
    }

    @Test
    fun mixedListsAndTheatricalAnimationAreMatchedAsMovies() {
        val repository = app().movieRepository
        // The popular list mixes movies and series; a page with one play link is a movie.
        val popular = runBlocking { repository.getOrFetchMovie(listed("인기영상", "잃어버린 시간을 찾는 탐정 (2024)")) }
        assertEquals("movie", popular.tmdbMediaType)
        assertEquals(7108, popular.tmdbId)
        // Its page holds the summary in another block than the usual heading: that block is read.
        assertFalse(popular.description!!.endsWith("줄거리가 없습니다."))
        // A title without a year in the same mixed list is matched as a series and receives TMDB
        // episode names.
        val series = runBlocking { repository.getOrFetchMovie(listed("인기영상", "우리 동네 변호사 김영희")) }
        assertEquals("tv", series.tmdbMediaType)
        assertEquals("골목 사무실", series.episodes[0].tmdbName)
        // A theatrical film listed with the animated series is found as a movie after the TV search.
        val film = runBlocking { repository.getOrFetchMovie(listed("애니", "극장판 별빛 요정과 잃어버린 왕관 (2023)")) }
        assertEquals("movie", film.tmdbMediaType)
        assertEquals(7403, film.tmdbId)
        // A plain animated series from the same category still resolves to tv, so the movie match
        // applies only to the theatrical title.
        assertEquals("tv", runBlocking { repository.getOrFetchMovie(listed("애니", "로봇 소년 다온이의 모험")) }.tmdbMediaType)
    }

    @Test
    fun anEnglishTmdbSearchKeepsTheBestScoredResultOverAKoreanOne() {
        // The fetchers run directly with an English query and en-US, and each must return the
        // best-scored result among the server's answers.
        val show = runBlocking { SiteScraper.runFetcher<TmdbSearchResult?>(TvSearchFetcher("Night Market", "en-US", false, null, null)) }
        assertEquals(9502, show!!.tmdbId)
        val film = runBlocking { SiteScraper.runFetcher<TmdbSearchResult?>(MovieSearchFetcher(null, "Harbor Lights", "en-US", "US", null, false)) }
        assertEquals(7502, film!!.tmdbId)
    }

    @Test
    fun seriesEpisodesGetTheirSeasonFromTmdbAndAreStored() {
        val repository = app().movieRepository
        // This season-2 title is program 202; its episodes are numbered from the site and named
        // from TMDB.
        val series = listed("드라마", "푸른 파도 위의 약속 시즌2")

        val detailed = runBlocking { repository.getOrFetchMovie(series) }
        assertEquals(9201, detailed.tmdbId)
        assertEquals("tv", detailed.tmdbMediaType)
        assertEquals(listOf(1, 2, 3, 4), detailed.episodes.map { it.episodeNumber })
        assertEquals(listOf("새로운 계절", "낯선 손님", "밤바다", "약속의 끝"), detailed.episodes.map { it.tmdbName })
        // Every episode needs an absolute play URL under base and an air date filled from TMDB.
        assertTrue(detailed.episodes.all { it.videoUrl!!.startsWith("$base/") && it.tmdbAirDate != null })

        val rows = runBlocking { app().appDatabase.episodeDao().getEpisodesByProgramId("202") }
        // Stored rows keep the same ids and the same order as the returned episodes.
        assertEquals(detailed.episodes.map { it.id }, rows.map { it.episodeId })
        assertEquals("새로운 계절", rows[0].tmdbName)

        // The movie/episode clear drops them; the next fetch scrapes and stores them again.
        runBlocking { repository.clearMovieAndEpisodeCache() }
        assertTrue(runBlocking { app().appDatabase.episodeDao().getEpisodesByProgramId("202") }.isEmpty())
        // With the rows gone, this call has to scrape the site again, and it still yields four
        // episodes.
        val refetched = runBlocking { repository.getOrFetchMovie(series) }
        assertEquals(4, refetched.episodes.size)
    }
}
