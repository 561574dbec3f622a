/*
 * Searches the site for a query and turns each hit into a Movie, as a Kotlin suspend lambda that
 * yields List<Movie>. invoke builds a fresh instance bound to the caller's continuation through
 * create, then runs invokeSuspend at once. The body has no suspension point, so the page fetch and
 * the parse both finish inside that one call. Parsing first tries a cascade of CSS selectors for
 * result cards and reads a link, a poster and a title from each card. Only when that pass keeps
 * nothing does it scan every detail link on the page. Any exception is printed, and whatever was
 * collected so far is returned.
 */
package scraper;

import com.example.tvapp.model.Movie;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * suspend () -> List<Movie>
 * 
 * 영화 검색 전용 스크래퍼
 */
public final class MovieSearchScraper extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super List<Movie>>, Object> {
    /**
     * Search text captured by the lambda; create copies it into each new instance, so it stays
     * fixed for every run.
     */
    public final String query;

    public MovieSearchScraper(String query, Continuation continuation) {
        // The 2 is the lambda's arity and matches Function2's two parameters, the scope and the
        // continuation.
        super(2, continuation);
        this.query = query;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value argument is ignored; only the captured query and the new continuation carry
        // over.
        return new MovieSearchScraper(this.query, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super List<Movie>> continuation) {
        // The scope is only passed through to create. Unit is the initial result, so
        // throwOnFailure in invokeSuspend sees a success.
        return ((MovieSearchScraper) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed result is a Kotlin failure; on the first run it is Unit and
        // passes.
        ResultKt.throwOnFailure(result);
        List results = new ArrayList();
        try {
            // Form-encodes the query as UTF-8, so "star wars" becomes "star+wars" and non-ASCII
            // text becomes percent escapes.
            String encodedQuery = URLEncoder.encode(query, "UTF-8");
            String searchUrl = SiteScraper.baseUrl + "/index.php/vod/search.html?wd=" + encodedQuery;
            Document doc = Jsoup.connect(searchUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                    .timeout(15000)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                    .header("Accept-Language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7")
                    .header("Referer", SiteScraper.baseUrl + "/")
                    .get();

            // Selectors are tried in order and the first non-empty match wins. The last one
            // selects the detail links themselves, so a page with no known card class can still
            // yield items.
            Elements items = doc.select(".vod-search-list");
            if (items.isEmpty()) items = doc.select(".movie-list-item");
            if (items.isEmpty()) items = doc.select(".search-list .movie-item");
            if (items.isEmpty()) items = doc.select(".vod-list-item");
            if (items.isEmpty()) items = doc.select(".movie-item");
            if (items.isEmpty()) items = doc.select("a[href*='/vod/detail/id/']");

            int index = 0;
            for (Object item : items) {
                int nextIndex = index + 1;
                // index can only go negative if the int counter overflowed; throwIndexOverflow
                // throws instead of letting it wrap.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                Element element = (Element) item;
                // Prefers a link to a detail page and otherwise takes the card's first anchor.
                // With no anchor at all, href becomes "" and the card is dropped by the
                // detail-path check below.
                Element link = element.select("a[href*='/vod/detail/id/']").first();
                if (link == null) link = element.select("a").first();
                String href = link != null ? link.attr("href") : null;
                if (href == null) href = "";

                // Lazy-loaded posters keep the image URL in data-original, so that attribute is
                // read before any img src.
                Element poster = element.select(".movie-post-lazyload").first();
                if (poster == null) poster = element.select(".movie-post").first();

                String imgUrl;
                if (poster != null) {
                    String dataOriginal = poster.attr("data-original");
                    // attr gives "" for a missing attribute; that counts as none
                    if (dataOriginal.isEmpty()) dataOriginal = null;
                    if (dataOriginal == null) {
                        Elements images = poster.select("img");
                        // Jsoup's Elements.attr returns the value from the first element that has
                        // the attribute, or "" when none does.
                        imgUrl = images != null ? images.attr("src") : null;
                        if (imgUrl == null) imgUrl = element.select("img").attr("src");
                    } else {
                        imgUrl = dataOriginal;
                    }
                } else {
                    imgUrl = element.select("img").attr("src");
                }

                String title;
                // Title sources are tried in order: .movie-title text, .title text, the link's
                // title attribute, then the link's own trimmed text. Each later step runs only
                // while the title is still empty.
                String trimmed = kotlin.text.StringsKt.trim(element.select(".movie-title").text()).toString();
                title = trimmed;
                if (title.length() == 0) {
                    trimmed = kotlin.text.StringsKt.trim(element.select(".title").text()).toString();
                    title = trimmed;
                }
                if (title.length() == 0) {
                    title = link != null ? link.attr("title") : null;
                    if (title == null) title = "";
                }
                if (title.length() == 0) {
                    title = link != null ? link.text() : null;
                    title = title != null ? kotlin.text.StringsKt.trim(title).toString() : null;
                    if (title == null) title = "";
                }

                // A card is kept only with a non-empty title and an href containing the detail
                // path. For example, "/index.php/vod/detail/id/42.html" does not start with "http"
                // (case-sensitive), so baseUrl is prefixed.
                if (title.length() > 0 && kotlin.text.StringsKt.contains(href, "/vod/detail/id/", false)) {
                    if (!kotlin.text.StringsKt.startsWith(href, "http", false)) href = SiteScraper.baseUrl + href;

                    // The ID is the card's position among all selected items, skipped ones
                    // included, so if card 0 is dropped the first kept movie has ID 1.
                    Movie movie = new Movie(
                            index, // ID
                            title, null, null,
                            SiteScraper.toAbsoluteUrl(imgUrl),
                            href,
                            "검색결과",
                            null, null, null, null, null, null, null, null, null, null, null, null
                    );
                    results.add(movie);
                }
                index = nextIndex;
            }

            // The fallback runs only when the card pass kept nothing, so its duplicate check
            // compares only against links added in this same pass.
            if (results.isEmpty()) {
                Elements links = doc.select("a[href*='/vod/detail/id/']");
                int linkIndex = 0;
                for (Object linkItem : links) {
                    int nextIndex = linkIndex + 1;
                    if (linkIndex < 0) CollectionsKt.throwIndexOverflow();
                    Element link = (Element) linkItem;
                    String href = link.attr("href");
                    // The link's grandparent is treated as its card and searched for .movie-title
                    // and .title when the link has no title attribute or text.
                    Element parent = link.parent();
                    Element grandparent = parent != null ? parent.parent() : null;
                    String title = link.attr("title");
                    if (title.length() == 0) {
                        title = kotlin.text.StringsKt.trim(link.text()).toString();
                    }
                    if (title.length() == 0 && grandparent != null) {
                        Elements movieTitles = grandparent.select(".movie-title");
                        title = movieTitles != null ? kotlin.text.StringsKt.trim(movieTitles.text()).toString() : null;
                        if (title == null) title = "";
                    }
                    if (title.length() == 0 && grandparent != null) {
                        Elements titleElements = grandparent.select(".title");
                        title = titleElements != null ? kotlin.text.StringsKt.trim(titleElements.text()).toString() : null;
                        if (title == null) title = "";
                    }
                    if (title.length() > 0 && kotlin.text.StringsKt.contains(href, "/vod/detail/id/", false)) {
                        if (!kotlin.text.StringsKt.startsWith(href, "http", false)) href = SiteScraper.baseUrl + href;

                        // 이미 추가된 URL은 건너뜀
                        boolean duplicate = false;
                        // Linear scan over every earlier result's video URL, so a detail page
                        // linked twice on the page, say from poster and caption, is added once.
                        for (Object existing : results) {
                            if (Intrinsics.areEqual(((Movie) existing).getVideoUrl(), href)) {
                                duplicate = true;
                                break;
                            }
                        }

                        if (!duplicate) {
                            // The clock is read per link, so IDs grow with position but can jump
                            // by more than the index gap between two links.
                            long uniqueId = System.currentTimeMillis() + linkIndex;

                            // The poster field is left empty because this pass looks up no image.
                            Movie movie = new Movie(
                                    uniqueId, // ID
                                    title, null, null,
                                    "",
                                    href,
                                    "검색결과",
                                    null, null, null, null, null, null, null, null, null, null, null, null
                            );
                            results.add(movie);
                        }
                    }
                    linkIndex = nextIndex;
                }
            }
        } catch (Exception e) {
            // The error is only printed, so a failure mid-page returns the movies parsed before it
            // and a failed request returns an empty list.
            e.printStackTrace();
        }
        return results;
    }
}
