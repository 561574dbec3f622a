/*
 * Plain JUnit tests, with no Android runtime, of the pure rules behind the data layer:
 * SiteScraper's episode numbers, link resolution and title cleaning, CategoryMapper's translation
 * and classification, MovieMatcher's TMDB candidate scoring, and TitleParser's split of board
 * titles. Each test passes literal inputs and checks exact outputs, so the expected values record
 * the edge cases. Only the link test touches shared state, and it restores SiteScraper.baseUrl in
 * finally.
 */
package data

import app.core.TitleParser
import com.example.tvapp.data.local.CategoryMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import scraper.MovieMatcher
import scraper.SiteScraper
import scraper.TmdbSearchResult

/** The rules the data jobs rest on: episode numbers, URLs, titles, categories, TMDB scoring. */
class DataRulesTest {

    @Test
    fun episodeNumberComesFromTheFirstMatchingMarker() {
        // The accepted markers include 화, 회, Episode, ep., NID- and nid=, with or without spaces
        // and in the upper and lower case shown.
        assertEquals(12, SiteScraper.parseEpisodeNumber("제 12화"))
        assertEquals(3, SiteScraper.parseEpisodeNumber("3 회 재방송"))
        assertEquals(5, SiteScraper.parseEpisodeNumber("Episode 5"))
        assertEquals(7, SiteScraper.parseEpisodeNumber("ep.7 마지막"))
        assertEquals(9, SiteScraper.parseEpisodeNumber("NID-9"))
        assertEquals(15, SiteScraper.parseEpisodeNumber("play?nid=15"))
        // "화" wins over "EP" because it is tried first.
        assertEquals(2, SiteScraper.parseEpisodeNumber("EP1 2화"))
        assertEquals(0, SiteScraper.parseEpisodeNumber("본편"))
        // A number too large for an Int gives 0 instead of throwing, the same result as text with
        // no marker.
        assertEquals(0, SiteScraper.parseEpisodeNumber("99999999999화"))
    }

    @Test
    fun relativeLinksResolveAgainstTheSiteAddress() {
        val saved = SiteScraper.baseUrl
        try {
            SiteScraper.baseUrl = "http://site.test"
            // An empty link stays empty instead of turning into the base address, a
            // protocol-relative link gets https, and a root-relative link is joined to baseUrl.
            assertEquals("", SiteScraper.toAbsoluteUrl(""))
            assertEquals("https://cdn.test/a.png", SiteScraper.toAbsoluteUrl("https://cdn.test/a.png"))
            assertEquals("https://cdn.test/a.png", SiteScraper.toAbsoluteUrl("//cdn.test/a.png"))
            assertEquals("http://site.test/upload/a.png", SiteScraper.toAbsoluteUrl("/upload/a.png"))
        } finally {
            SiteScraper.baseUrl = saved
        }
    }

    @Test
    fun cleanTitleDropsMenuWordsCategoriesAndEpisodeMarkers() {
        assertEquals("겨울 바다로 떠난 세 친구들 이야기", SiteScraper.cleanTitle("열기 한국영화 겨울 바다로 떠난 세 친구들 이야기 EP.3"))
        assertEquals("고요한 숲속 오두막 이야기", SiteScraper.cleanTitle("• 드라마 제 4화 고요한 숲속 오두막 이야기"))
        // Under ten characters after cleaning, or only digits and dashes: no title.
        assertEquals("", SiteScraper.cleanTitle("짧은 제목"))
        assertEquals("", SiteScraper.cleanTitle("2024 - 12 - 31 재생"))
        assertEquals("", SiteScraper.cleanTitle(""))
    }

    @Test
    fun categoriesAreTranslatedAndClassified() {
        // Known Korean names are translated after trimming; unknown text has its spaces and
        // slashes turned into underscores, so " A B/C " becomes A_B_C.
        assertEquals("movie", CategoryMapper.toEnglish(" 영화 "))
        assertEquals("A_B_C", CategoryMapper.toEnglish(" A B/C "))
        assertTrue(CategoryMapper.isKnown("인기영상"))
        assertTrue(CategoryMapper.isMovie("한국영화"))
        // isMovie does not trim, so a leading space makes a known movie category fail to match.
        assertFalse(CategoryMapper.isMovie(" 한국영화"))
        assertFalse(CategoryMapper.isMovie("애니"))
        // For 애니 the second argument decides: 1 counts as a movie and 2 does not.
        assertTrue(CategoryMapper.isMovie("애니", 1))
        assertFalse(CategoryMapper.isMovie("애니", 2))
        assertFalse(CategoryMapper.isMovie(null))
        assertTrue(CategoryMapper.isDrama("해외드라마"))
        assertTrue(CategoryMapper.isAnimation("애니"))
        assertFalse(CategoryMapper.isAnimation("애니영화"))
    }

    /**
     * Only the title, date, language and country vary between candidates; every other field is the
     * same in each one.
     */
    private fun candidate(title: String, date: String?, language: String, country: String?) =
        TmdbSearchResult(1, title, title, "", "", "", 0.0, date, language, country)

    @Test
    fun tmdbCandidatesAreScoredByYearLanguageTitleAndCountry() {
        val parsed = TitleParser.parse("푸른 파도 위의 약속 (2022)")
        // same year 150 + ko 50 + exact title 40 + Hangul with ko 30 + KR 20
        assertEquals(290, MovieMatcher.scoreCandidate(parsed, candidate("푸른 파도 위의 약속", "2022-04-02", "ko", "KR"), true))
        // other year, title only contains the board title: ko 50 + substring 20 + 30 + KR 20
        assertEquals(120, MovieMatcher.scoreCandidate(parsed, candidate("푸른 파도 위의 약속 스페셜", "2019-01-01", "ko", "KR"), true))
        // An English title with no date, language en and country US earns none of the year,
        // language, title, Hangul or KR points, so it scores 0.
        assertEquals(0, MovieMatcher.scoreCandidate(parsed, candidate("Blue Waves", null, "en", "US"), true))
        // a later season adds 10 for a TV search only
        val season2 = TitleParser.parse("푸른 파도 위의 약속 시즌2")
        val tv = candidate("푸른 파도 위의 약속", "2022-04-02", "ko", "KR")
        // The third argument true marks the movie search, so the call with false is the TV search
        // that receives the extra 10.
        assertEquals(MovieMatcher.scoreCandidate(season2, tv, true) + 10, MovieMatcher.scoreCandidate(season2, tv, false))
    }

    @Test
    fun boardTitlesSplitIntoTitleSeasonEpisodeDateAndTags() {
        val season = TitleParser.parse("푸른 파도 위의 약속 시즌2")
        assertEquals("푸른 파도 위의 약속", season.cleanTitle)
        assertEquals(2, season.season)

        val movie = TitleParser.parse("달빛 아래 검은 고양이의 밤 (2021)")
        assertEquals("달빛 아래 검은 고양이의 밤", movie.cleanTitle)
        assertEquals(2021, movie.year)
        assertNull(movie.season)

        // 240315 is read as yymmdd, giving the date 2024-03-15 and the year 2024; 1080p is kept as
        // an upper-case tag, and the 회 number becomes the episode.
        val show = TitleParser.parse("런닝맨 240315 1080p 3회")
        assertEquals("2024-03-15", show.date)
        assertEquals(2024, show.year)
        assertEquals(3, show.episode)
        assertEquals(listOf("1080P"), show.tags)
        assertTrue(show.isExceptionProgram)
        assertEquals("런닝맨", show.cleanTitle)

        // For a range such as 3-4회, the first number is the episode.
        assertEquals(3, TitleParser.parse("나의 아저씨 3-4회").episode)
        // A digit attached to the end of the title is read as the season and removed from the
        // clean title.
        val trailing = TitleParser.parse("꽃보다남자2")
        assertEquals(2, trailing.season)
        assertEquals("꽃보다남자", trailing.cleanTitle)
        // Input that is only whitespace gives an empty clean title, not null or an exception.
        assertEquals("", TitleParser.parse("   ").cleanTitle)
    }
}
