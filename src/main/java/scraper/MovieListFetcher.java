/*
 * Produces one page of Movie entries for a category: it builds the category's listing URL, fetches
 * it, and turns its list items into Movies with sequential ids. Results are read from and written
 * to the shared SiteScraper.cache, and only non-empty lists are written, so an empty or failed
 * fetch is tried again on the next call. The hot lists and a null category use the site root and
 * take at most 12 items; other categories take at most pageSize. If the first page yields nothing
 * from its list items, every detail link on the page is tried instead.
 */
package scraper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.example.tvapp.model.Movie;

import kotlin.ResultKt;

public final class MovieListFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * A category name or id. Null selects the site root, the hot-style parsing and a fixed default
     * genre.
     */
    public final String category;
    public final int page;
    /**
     * The most items taken for non-hot categories, and the stride of ids from one page to the
     * next.
     */
    public final int pageSize;
    public Object scope;

    public MovieListFetcher(int page, int pageSize, String category, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.category = category;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object scope, kotlin.coroutines.Continuation continuation) {
        MovieListFetcher movieListFetcher = new MovieListFetcher(this.page, this.pageSize, this.category, continuation);
        movieListFetcher.scope = scope;
        return movieListFetcher;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((MovieListFetcher) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String baseUrl = SiteScraper.baseUrl;
        String category = this.category;
        int page = this.page;
        // For example, base B, category "100" and page 2 give the key "B_100_2". pageSize is not
        // part of the key.
        String cacheKey = baseUrl + "_" + category + "_" + page;
        // A cache hit skips the network and returns the stored list.
        List cached = (List) SiteScraper.cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        ArrayList<Movie> movies = new ArrayList<>();
        boolean isHotUpdate = kotlin.jvm.internal.Intrinsics.areEqual(category, "오늘의 핫업데이트");
        Iterable items = kotlin.collections.CollectionsKt.emptyList();
        // The hot lists have only a single page
        if (!isHotUpdate && !kotlin.jvm.internal.Intrinsics.areEqual(category, "hot") || page <= 1) {
            String url;
            if (category != null) {
                // Both hot names load the site root, and "100" and the popular-list name load the
                // by-hits listing. Any other category is looked up in getCategories by each pair's
                // first element.
                switch (category) {
                    case "오늘의 핫업데이트":
                    case "hot":
                        url = SiteScraper.baseUrl + "/";
                        break;
                    case "100":
                    case "인기영상":
                        url = SiteScraper.baseUrl + "/index.php/vod/show2/by/hits/id/100/page/" + page + ".html";
                        break;
                    default:
                        Iterator iterator = SiteScraper.INSTANCE.getCategories().iterator();
                        Object match;
                        while (true) {
                            if (iterator.hasNext()) {
                                match = iterator.next();
                                if (kotlin.jvm.internal.Intrinsics.areEqual(((kotlin.Pair) match).getFirst(), category)) {
                                    break;
                                }
                            } else {
                                match = null;
                                break;
                            }
                        }
                        kotlin.Pair pair = (kotlin.Pair) match;
                        String categoryId;
                        // An unknown category, or one whose pair has a null id, is used as the id
                        // verbatim. For example, category "7" on page 3 gives
                        // /index.php/vod/show/id/7/page/3.html.
                        if (pair == null || (categoryId = (String) pair.getSecond()) == null) {
                            categoryId = category;
                        }
                        url = SiteScraper.baseUrl + "/index.php/vod/show/id/" + categoryId + "/page/" + page + ".html";
                        break;
                }
            } else {
                url = SiteScraper.baseUrl + "/";
            }
            Document document;
            try {
                document = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36").timeout(15000).header("Referer", SiteScraper.baseUrl + "/").get();
            } catch (Exception e) {
                // A failed request returns the empty list and caches nothing.
                return movies;
            }
            int pageSize = this.pageSize;
            try {
                if (category != null && !kotlin.jvm.internal.Intrinsics.areEqual(category, "hot") && !kotlin.jvm.internal.Intrinsics.areEqual(category, "오늘의 핫업데이트")) {
                    // Non-hot pages read only the list under #listId11, capped at pageSize. If
                    // that block is missing, items stay empty and only the page-1 fallback can
                    // find movies.
                    Element listBody = document.select("#listId11 .movie-list-body").first();
                    if (listBody != null) {
                        Elements listItems = listBody.select(".movie-list-item");
                        if (listItems != null) {
                            items = kotlin.collections.CollectionsKt.take(listItems, pageSize);
                        }
                    }
                } else {
                    // Hot pages and a null category try containers in order: the first
                    // .movie-list-body, then the .vod-list-body items, then list items inside
                    // .main-content, then any list item on the page. Up to 12 are taken from the
                    // first container found; an empty .main-content selection counts as not found.
                    Element listBody = document.select(".movie-list-body").first();
                    Elements listItems;
                    List firstItems;
                    if (listBody != null && (listItems = listBody.select(".movie-list-item")) != null) {
                        firstItems = kotlin.collections.CollectionsKt.take(listItems, 12);
                    } else {
                        firstItems = null;
                    }
                    if (firstItems != null) {
                        firstItems.size();
                    }
                    if (firstItems == null) {
                        Element vodBody = document.select(".vod-list-body").first();
                        Elements vodItems;
                        if (vodBody == null || (vodItems = vodBody.select(".vod-list-item")) == null) {
                            vodItems = document.select(".main-content").select(".movie-list-item");
                            // select never gives null; an empty selection counts as none
                            if (vodItems.isEmpty()) vodItems = null;
                            if (vodItems == null) {
                                vodItems = document.select(".movie-list-item");
                            }
                        }
                        if (vodItems != null) {
                            vodItems.size();
                        }
                        if (vodItems != null) {
                            items = kotlin.collections.CollectionsKt.take(vodItems, 12);
                        }
                    } else {
                        items = firstItems;
                    }
                }
            } catch (Exception e) {
                return movies;
            }
            try {
                // Ids continue across pages: page 3 with pageSize 20 starts at 40, so the first
                // movie gets 40 and the next 41. The cast to long makes the product be computed in
                // long arithmetic.
                long id = (long) (page - 1) * pageSize;
                for (Element item : (Iterable<Element>) items) {
                    Element link = item.select("a[href*='/vod/detail/id/']").first();
                    String href = link != null ? link.attr("href") : null;
                    if (href == null) {
                        href = "";
                    }
                    Element poster = item.select(".movie-post-lazyload").first();
                    String posterUrl;
                    // data-original holds the lazy-loaded poster. When it is absent or empty, the
                    // first img src is used, which Jsoup returns as an empty string if there is
                    // none.
                    if (poster == null || (posterUrl = poster.attr("data-original")).isEmpty()) {
                        posterUrl = item.select("img").attr("src");
                    }
                    String titleText = item.select(".movie-title").text();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(titleText, "text(...)");
                    String title = kotlin.text.StringsKt.trim(titleText).toString();
                    // Items lacking a title or a detail link are skipped without using up an id.
                    if (title.length() > 0 && kotlin.text.StringsKt.contains(href, "/vod/detail/id/", false)) {
                        if (!kotlin.text.StringsKt.startsWith(href, "http", false)) {
                            href = SiteScraper.baseUrl + href;
                        }
                        long nextId = 1L + id;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(posterUrl);
                        String absolutePoster = SiteScraper.toAbsoluteUrl(posterUrl);
                        // The category string doubles as the Movie's genre, with a fixed default
                        // when category is null.
                        String genre = category == null ? "영화" : category;
                        movies.add(new Movie(id, title, null, null, absolutePoster, href, genre, null, null, null, null, null, null, null, null, null, null, null, null));
                        id = nextId;
                    }
                }
                // Fallback for the first page: collect every detail link on the page
                if (movies.isEmpty() && page == 1) {
                    Iterable anchors = document.select("a[href*='/vod/detail/id/']");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(anchors, "select(...)");
                    anchorLoop:
                    for (Element anchor : (Iterable<Element>) anchors) {
                        String href = anchor.attr("href");
                        // Poster and title are searched within the anchor's grandparent. Without a
                        // grandparent, the poster is empty and the title comes from the anchor
                        // itself.
                        Element parent = anchor.parent();
                        Element grandParent = parent != null ? parent.parent() : null;
                        Elements posters;
                        Element poster;
                        if (grandParent != null && (posters = grandParent.select(".movie-post-lazyload")) != null) {
                            poster = posters.first();
                        } else {
                            poster = null;
                        }
                        String posterUrl = poster != null ? poster.attr("data-original") : null;
                        if (posterUrl == null) {
                            posterUrl = "";
                        }
                        Elements titles;
                        String titleText;
                        String title;
                        // Title sources, in order: the grandparent's .movie-title text, then the
                        // anchor's title attribute, then the anchor's own trimmed text. If all are
                        // empty, the anchor is skipped.
                        if (grandParent == null || (titles = grandParent.select(".movie-title")) == null
                                || (titleText = titles.text()) == null || (title = kotlin.text.StringsKt.trim(titleText).toString()).isEmpty()) {
                            title = anchor.attr("title");
                        }
                        if (title.isEmpty()) {
                            String anchorText = anchor.text();
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(anchorText, "text(...)");
                            title = kotlin.text.StringsKt.trim(anchorText).toString();
                        }
                        if (title.length() > 0) {
                            String absoluteHref = kotlin.text.StringsKt.startsWith(href, "http", false) ? href : SiteScraper.baseUrl + href;
                            // Anchors whose absolute URL equals an already collected movie's
                            // getVideoUrl are skipped.
                            if (!movies.isEmpty()) {
                                for (Movie movie : movies) {
                                    if (kotlin.jvm.internal.Intrinsics.areEqual(movie.getVideoUrl(), absoluteHref)) {
                                        continue anchorLoop;
                                    }
                                }
                            }
                            long nextId = id + 1L;
                            String absolutePoster = SiteScraper.toAbsoluteUrl(posterUrl);
                            kotlin.jvm.internal.Intrinsics.checkNotNull(href);
                            if (!kotlin.text.StringsKt.startsWith(href, "http", false)) {
                                href = SiteScraper.baseUrl + href;
                            }
                            String genre = category == null ? "영화" : category;
                            movies.add(new Movie(id, title, null, null, absolutePoster, href, genre, null, null, null, null, null, null, null, null, null, null, null, null));
                            id = nextId;
                        }
                    }
                }
                // Only a non-empty result is cached, and the list object itself is stored.
                if (!movies.isEmpty()) {
                    SiteScraper.cache.put(cacheKey, movies);
                }
                return movies;
            } catch (Exception e) {
            }
            // Reached when parsing throws: the movies gathered so far are returned without being
            // cached.
            return movies;
        }
        // Reached only for a hot category past page 1, where items is still the empty list.
        return items;
    }
}
