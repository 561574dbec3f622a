/*
 * Matches a board post title to one search result and scores how well it fits. The title is parsed
 * first, then searched either as a movie or as a TV series depending on its category, and only the
 * top three results are compared. scoreCandidate adds fixed points for a matching year, Korean
 * language, title overlap, Hangul in the title, Korean origin and a later season. findBestMatch
 * keeps the highest-scoring candidate, but may replace it with a Korean candidate that scores
 * close enough.
 */
package scraper

import app.core.BoardTitleInfo
import app.core.TitleParser
import com.example.tvapp.data.local.CategoryMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MovieMatcher {

    suspend fun findBestMatch(
        type: Int,
        title: String,
        category: String?
    ) : TmdbMatchResult? {
        val parsed = TitleParser.parse(title)
        // Titles whose cleaned form is shorter than two characters are rejected before any search
        // runs.
        if (parsed.cleanTitle.length < 2) {
            return null
        }

        // Animation counts as a movie only when type is 1.
        val isAnime = CategoryMapper.toEnglish(category ?: "") == "animation" && type == 1
        val movieCategories = listOf(
            "영화", "한국영화", "해외영화", "애니영화",
            "movie", "movies",
            "[극장판]", "[극장판] 애니", "[극장판] 애니메이션"
        )
        // Otherwise the raw category must equal one of these labels exactly, including case and
        // brackets.
        val isMovie = (category != null && movieCategories.contains(category)) || isAnime


        val results: List<TmdbSearchResult>?
        if (isMovie) {
            results = withContext(Dispatchers.IO) {
                SiteScraper.runFetcher(MovieSearchCoroutine(parsed.year, parsed.cleanTitle, "ko-KR", "KR", null, true))
            }
        } else {
            results = withContext(Dispatchers.IO) {
                SiteScraper.runFetcher(TvSearchCoroutine(parsed, "ko-KR", true, null))
            }
        }

        if (results.isNullOrEmpty()) {
            return null
        }
        // Only the first three results are scored, so a good match ranked fourth or lower is never
        // chosen.
        val topCandidates = results.take(3)

        var bestMatch: TmdbSearchResult? = null
        // Scores are sums of non-negative points, so starting at -1 lets the first candidate
        // always win; ties keep the earlier candidate.
        var bestScore = -1

        for (candidate in topCandidates) {
            val score = scoreCandidate(parsed, candidate, isMovie)
            if (score > bestScore) {
                bestScore = score
                bestMatch = candidate
            }
        }

        // A Korean candidate wins if it reaches 80% of the best score; the reported score stays the best one
        val koreanCandidate = topCandidates.find {
            it.originalLanguage == "ko" || it.originCountry == "KR"
        }
        if (koreanCandidate != null && koreanCandidate != bestMatch) {
            val koreanScore = scoreCandidate(parsed, koreanCandidate, isMovie)
            if (koreanScore >= bestScore * 0.8) {
                bestMatch = koreanCandidate
            }
        }

        return bestMatch?.let {
            TmdbMatchResult(
                it.tmdbId,
                it.title,
                it.posterPath,
                it.backdropPath,
                it.overview,
                it.voteAverage,
                it.originalLanguage,
                it.originCountry,
                bestScore,
                parsed
            )
        }
    }

    fun scoreCandidate(
        parsed: BoardTitleInfo,
        candidate: TmdbSearchResult,
        isMovie: Boolean
    ): Int {
        var score = 0
        // A missing or non-numeric date gives null, so no year points are added.
        val resultYear = candidate.firstAirDate?.take(4)?.toIntOrNull()
        val resultTitle = candidate.title.lowercase()
        val boardTitle = parsed.cleanTitle.lowercase()
        if (parsed.year != null && resultYear != null) {
            if (parsed.year == resultYear) {
                score += 150
            }
        }

        if (candidate.originalLanguage == "ko") {
            score += 50
        }

        when {
            resultTitle == boardTitle -> {
                score += 40
            }
            // Partial overlap only counts when the titles differ; a short title inside a longer
            // one earns 20 instead of 40.
            resultTitle.contains(boardTitle) || boardTitle.contains(resultTitle) -> {
                score += 20
            }
        }
        var hasKorean = false

        // Hangul syllable range
        for (c in boardTitle) {
            if (c in '가'..'힣') {
                hasKorean = true
                break
            }
        }
        // A Korean candidate for a Hangul title gets 80 points for language alone, before the
        // country bonus.
        if (hasKorean && candidate.originalLanguage == "ko") {
            score += 30
        }

        if (candidate.originCountry == "KR") {
            score += 20
        }
        // The season bonus applies only to TV searches whose season is above 1.
        if (!isMovie && parsed.season != null && parsed.season > 1) {
            score += 10
        }
        return score
    }
}
