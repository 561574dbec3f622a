/*
 * Scrapes a streaming site: helpers tidy titles, decode URLs, make them absolute, and pull episode
 * numbers and episode lists out of Jsoup documents, while network checks pick a working domain.
 * resolveBaseUrl writes the chosen domain into the shared mutable baseUrl, which toAbsoluteUrl and
 * parseEpisodes read, so it should run before any links are built. Page lists, search and domain
 * lookup hand objects to runFetcher, which casts each one to a suspend lambda and runs it on the
 * IO dispatcher.
 */
package scraper

import com.example.tvapp.data.local.DomainRepository
import com.example.tvapp.model.Episode
import com.example.tvapp.model.Movie
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * A singleton, so baseUrl and cache are process-wide state shared by every caller.
 */
object SiteScraper {

    /**
     * Mutable and exposed as a plain Java field; resolveBaseUrl overwrites it, and link builders
     * prepend it to relative paths.
     */
    @JvmField
    var baseUrl = "https://tvchak194.com"

    // 카테고리 목록 (이름, ID)
    val categories = listOf(
        Pair("오늘의 핫업데이트", "hot"),
        Pair("영화", "1"),
        Pair("드라마", "2"),
        Pair("예능", "3"),
        Pair("애니", "4"),
        Pair("인기영상", "100")
    )

    // 캐시
    @JvmField
    val cache = ConcurrentHashMap<String, Any?>()

    // 제목에서 메뉴/분류 문구와 회차 표기를 제거
    @JvmStatic
    fun cleanTitle(text: String): String = when {
        // Removes interface phrases first, then category words, then episode markers, and finally
        // collapses whitespace and strips leading bullets or dashes.
        text.isNotEmpty() -> {
            var t = text
            listOf("열기", "닫기", "배열순서", "최신순", "인기순", "조회순", "전처리", "더보기", "접기", "펼치기", "목록", "공유",
                "즐겨찾기", "신고", "다운로드", "재생", "정지", "플레이", "좋아요", "싫어요", "댓글", "댓글달기", "댓글보기",
                "공유하기", "복사", "링크복사", "URL복사").forEach { t = t.replace(it, "") }
            listOf("검색어를 입력해주세요", "인기영상", "스포츠", "성인", "메인", "분류").forEach { t = t.replace(it, "") }
            listOf("한국영화", "해외영화", "애니영화", "드라마", "예능", "애니", "영화", "극장판", "애니메이션", "다큐멘터리", "교양").forEach { t = t.replace(it, "") }
            // The "제 N화" form is removed before the bare "N화" pattern runs, so the "제" prefix is
            // not left behind.
            t = Pattern.compile("제\\s*\\d+화").matcher(t).replaceAll("")
            t = Pattern.compile("\\d+화").matcher(t).replaceAll("")
            t = Pattern.compile("\\d+회").matcher(t).replaceAll("")
            t = Pattern.compile("EP\\.?\\s*\\d+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(t).replaceAll("")
            t = Pattern.compile("Episode\\s*\\d+", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(t).replaceAll("")
            t = Pattern.compile("\\s+").matcher(t).replaceAll(" ")
            t = t.trim()
            t = Pattern.compile("^[•\\-\\s]+").matcher(t).replaceAll("")
            // A result shorter than 10 characters, or made only of bullets, dashes, spaces and
            // digits, becomes empty; for example "제 3화 테스트" loses "제 3화", trims to "테스트" (length
            // 3) and returns "".
            if (t.length < 10 || Pattern.compile("^[•\\-\\s\\d]+$").matcher(t).matches()) "" else t
        }
        else -> ""
    }

    // 더 이상 바뀌지 않을 때까지 반복해서 URL 디코딩
    @JvmStatic
    fun decodeUrl(url: String): String = try {
        var decoded = url
        // Decodes repeatedly until a pass changes nothing, so double-encoded "%2541" becomes "%41"
        // and then "A"; a malformed escape throws, and the catch returns the original url.
        while (decoded != URLDecoder.decode(decoded, "UTF-8")) decoded = URLDecoder.decode(decoded, "UTF-8")
        // Turns JSON-style escaped slashes back into plain slashes after decoding.
        decoded.replace("\\/", "/")
    } catch (e: Exception) { url }

    // 상대 경로를 현재 도메인 기준 절대 URL로 변환
    @JvmStatic
    fun toAbsoluteUrl(url: String): String = when {
        url.isEmpty() -> ""
        url.startsWith("http") -> url
        url.startsWith("//") -> "https:${url}"
        else -> "${baseUrl}${url}"
    }

    // 제목에서 회차 번호를 찾고, 없으면 0
    fun parseEpisodeNumber(title: String): Int {
        // Patterns are tried in order and the first match wins; "제 12화" hits the bare "(\d+)화"
        // first and still yields 12. A digit run too large for Int returns 0 at once, without
        // trying the later patterns.
        val patterns = listOf(
            Regex("""(\d+)화"""),
            Regex("""(\d+)\s*회"""),
            Regex("""제\s*(\d+)화"""),
            Regex("""제\s*(\d+)회"""),
            Regex("""Episode\s*(\d+)""", RegexOption.IGNORE_CASE),
            Regex("""EP\.?\s*(\d+)""", RegexOption.IGNORE_CASE),
            Regex("""NID-?(\d+)""", RegexOption.IGNORE_CASE)
        )
        for (pattern in patterns) {
            pattern.find(title)?.let { return it.groupValues[1].toIntOrNull() ?: 0 }
        }
        // The lowercase "nid=" query form is checked only after every listed pattern misses.
        Regex("""nid=(\d+)""").find(title)?.let { return it.groupValues[1].toIntOrNull() ?: 0 }
        return 0
    }

    // 도메인 루트에 접속해 200 응답인지 확인
    @JvmStatic
    fun isDomainReachable(domain: String): Boolean = try {
        // This is a blocking network call with a 15-second timeout, so callers move it onto
        // Dispatchers.IO.
        val connection = Jsoup.connect("$domain/")
            .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            .timeout(15000)
            .ignoreHttpErrors(true)
        // With ignoreHttpErrors, non-2xx replies do not throw, so only an exact 200 gives true;
        // other statuses and connection failures give false.
        val response = connection.execute()
        response.statusCode() == 200
    } catch (e: Exception) {
        false
    }

    // 재생 목록 버튼에서 에피소드 목록을 만든다
    @JvmStatic
    fun parseEpisodes(document: Document, programId: String): List<Episode> {
        val episodes = mutableListOf<Episode>()
        return try {
            // Only anchors with class btn inside .content_playlist are read, and only hrefs
            // containing "/vod/play/" produce episodes.
            val episodeElements = document.select(".content_playlist a.btn")
            episodeElements.forEachIndexed { _, element ->
                val href = element.attr("href")
                // 링크 텍스트를 제목으로 사용
                val title = element.text().trim()

                if (href.contains("/vod/play/")) {
                    val sidMatch = Regex("""/sid/(\d+)""").find(href)
                    val idMatch = Regex("""/id/(\d+)""").find(href)
                    val nidMatch = Regex("""/nid/(\d+)""").find(href)

                    // A missing /id/ falls back to programId and a missing /nid/ to 1; for
                    // example, "/vod/play/id/55/nid/3" with empty text gives number 3, title "3화"
                    // and id "55_3".
                    val vid = idMatch?.groupValues?.get(1) ?: programId
                    val nid = nidMatch?.groupValues?.get(1)?.toIntOrNull() ?: 1

                    // 1. 제목에서 숫자 파싱 시도
                    var finalNumber = parseEpisodeNumber(title)

                    // 2. 제목에서 숫자가 안 나오면 URL의 nid(순번) 사용
                    if (finalNumber == 0) {
                        finalNumber = nid
                    }

                    // 3. 리스트 화면에 보일 이름 결정 (제목이 없으면 nid 기반 생성)
                    val displayTitle = if (title.isEmpty()) {
                        "${finalNumber}화"
                    } else {
                        // 기존 제목 유지
                        title
                    }

                    // Non-http hrefs get the current baseUrl prepended, so the result depends on
                    // resolveBaseUrl having run first.
                    val fullLink = if (href.startsWith("http")) href else "$baseUrl$href"

                    episodes.add(Episode(
                        "${vid}_${nid}",
                        displayTitle,
                        "",
                        fullLink,
                        null,
                        finalNumber
                    ))
                }
            }
            // 에피소드 번호순 정렬
            episodes.sortedBy { it.episodeNumber }
        } catch (e: Exception) {
            // On any failure, the episodes gathered so far are returned unsorted.
            e.printStackTrace()
            episodes
        }
    }

    // 저장된 도메인 → 기본 도메인 → 페이지에서 찾은 도메인 순으로 접속 가능한 주소를 고른다
    suspend fun resolveBaseUrl(repository: DomainRepository?): String = run {
        // A null repository skips both loading and saving, which leaves only the fallback and
        // page-lookup candidates.
        val savedDomain = repository?.getCurrentDomain()
        if (!savedDomain.isNullOrEmpty() && withContext(Dispatchers.IO) { isDomainReachable(savedDomain) }) {
            baseUrl = savedDomain
            savedDomain
        } else {
            // This branch is reached only when the saved domain is empty or unreachable; a
            // reachable fallback is then persisted.
            val defaultUrl = DomainRepository.FALLBACK_DOMAIN
            if (withContext(Dispatchers.IO) { isDomainReachable(defaultUrl) }) {
                baseUrl = defaultUrl
                repository?.saveDomain(defaultUrl)
                defaultUrl
            } else {
                // The third candidate is scraped from a page, and it is saved only if it also
                // answers with 200.
                val fetchedDomain = withContext(Dispatchers.IO) { fetchDomainFromPage() }
                if (!fetchedDomain.isNullOrEmpty() && withContext(Dispatchers.IO) { isDomainReachable(fetchedDomain) }) {
                    baseUrl = fetchedDomain
                    repository?.saveDomain(fetchedDomain)
                    fetchedDomain
                } else {
                    // When no candidate answers, the saved domain is still preferred over the
                    // fallback, and neither is written back to the repository.
                    if (!savedDomain.isNullOrEmpty()) {
                        baseUrl = savedDomain
                        savedDomain
                    } else {
                        baseUrl = defaultUrl
                        defaultUrl
                    }
                }
            }
        }
    }

    // IO 디스패처에서 페이지 데이터를 가져온다
    suspend fun fetchPageData(page: Int, pageSize: Int, category: String): List<Movie> = withContext(Dispatchers.IO) {
        // fetchPage already switches to IO inside runFetcher, so this outer withContext runs it on
        // the same dispatcher.
        fetchPage(page, pageSize, category)
    }

    // 카테고리 한 페이지의 작품 목록 (MovieListFetcher, 결과는 cache 에 저장)
    suspend fun fetchPage(page: Int, pageSize: Int, category: String): List<Movie> =
        runFetcher(MovieListFetcher(page, pageSize, category, null))

    // 사이트 검색 결과
    suspend fun search(query: String): List<Movie> = runFetcher(MovieSearchScraper(query, null))

    // 백업 안내 페이지에서 현재 도메인을 찾는다
    suspend fun fetchDomainFromPage(): String? = runFetcher(FetchDomainFromPageCheck(null))

    /** Runs one of the scraper's coroutine bodies (a SuspendLambda) on the IO dispatcher. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> runFetcher(fetcher: Any): T =
        withContext(Dispatchers.IO, fetcher as suspend CoroutineScope.() -> T)
}
