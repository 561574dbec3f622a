/*
 * Loads a movie's detail page and fills in the same Movie object: a description built from genre,
 * year, language, cast and summary, plus the scraped year, the episode list and a playback link.
 * Tags are read once from the info block's anchors and then scanned three times: for genres, the
 * first year and the first language. An Exception is printed, and the movie comes back with
 * whatever fields were already set, so the caller gets back the instance it passed in whether or
 * not parsing finished.
 */
package scraper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.example.tvapp.model.Movie;

import kotlin.ResultKt;

public final class MovieDetailFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * The movie whose videoUrl is fetched. It is changed in place and returned.
     */
    public final Movie movie;

    public MovieDetailFetcher(Movie movie, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.movie = movie;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new MovieDetailFetcher(this.movie, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((MovieDetailFetcher) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Movie movie = this.movie;
        ResultKt.throwOnFailure(result);
        try {
            String videoUrl = movie.getVideoUrl();
            // A null URL becomes the empty string, so Jsoup never receives null.
            if (videoUrl == null) {
                videoUrl = "";
            }
            // The Referer is the site root, read from SiteScraper.baseUrl at call time, so a
            // changed base URL applies to the next fetch.
            Document document = Jsoup.connect(videoUrl).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36").timeout(15000).header("Referer", SiteScraper.baseUrl + "/").get();
            // Summary sources, in order: the heading inside the summary block, the whole summary
            // block, .details, the first of .plot/.synopsis/.story, then the meta description.
            // Each later source is read only while the text is still empty.
            Element summaryElement = document.select(".summary.detailsTxt h2#sum_tag").first();
            String summary;
            if ((summary = summaryElement != null ? summaryElement.text() : "") != null) {
                // Try the other summary blocks in turn while nothing was found
                if (summary.length() == 0) {
                    Element fallback = document.select(".summary.detailsTxt").first();
                    summary = fallback != null ? fallback.text() : null;
                    if (summary == null) {
                        summary = "";
                    }
                }
                if (summary.length() == 0) {
                    Element fallback = document.select(".details").first();
                    summary = fallback != null ? fallback.text() : null;
                    if (summary == null) {
                        summary = "";
                    }
                }
                if (summary.length() == 0) {
                    Element fallback = document.select(".plot, .synopsis, .story").first();
                    summary = fallback != null ? fallback.text() : null;
                    if (summary == null) {
                        summary = "";
                    }
                }
                if (summary.length() == 0) {
                    // Elements.attr gives the first match's content, or an empty string when there
                    // is no description meta tag, so summary stays non-null.
                    summary = document.select("meta[name=description]").attr("content");
                }
            } else {
                summary = null;
            }
            if (summary == null) {
                summary = "";
            }
            Element infoElement = document.select(".title-block.detail .scroll-content").first();
            Iterable links;
            Iterable tags;
            // Tag texts keep page order. With no info block the tag list is empty, and genres,
            // year and language all end up empty.
            if (infoElement != null && (links = infoElement.select("a")) != null) {
                ArrayList tagList = new ArrayList<>(10);
                tags = tagList;
                for (Element link : (Iterable<Element>) links) {
                    tagList.add(link.text());
                }
            } else {
                tags = kotlin.collections.CollectionsKt.emptyList();
            }
            // Genre tags: everything that is neither a number nor a language
            ArrayList genreTags = new ArrayList<>();
            for (Object item : tags) {
                String tag = (String) item;
                kotlin.jvm.internal.Intrinsics.checkNotNull(tag);
                // A tag is dropped if it is all digits or exactly one of the four language names.
                // For example, tags Drama, 2021, Thriller and a language name give genres "Drama
                // Thriller".
                Pattern digits = Pattern.compile("^\\d+$");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(digits, "compile(...)");
                if (!digits.matcher(tag).matches() && !kotlin.jvm.internal.Intrinsics.areEqual(tag, "한국어") && !kotlin.jvm.internal.Intrinsics.areEqual(tag, "영어") && !kotlin.jvm.internal.Intrinsics.areEqual(tag, "일본어") && !kotlin.jvm.internal.Intrinsics.areEqual(tag, "중국어")) {
                    genreTags.add(item);
                }
            }
            String genres = String.join(" ", genreTags);
            Iterator yearIterator = tags.iterator();
            Object yearItem;
            while (true) {
                if (yearIterator.hasNext()) {
                    yearItem = yearIterator.next();
                    String candidate = (String) yearItem;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(candidate);
                    // The year is the first tag of exactly four digits; a tag like 720 is passed
                    // over. toIntOrNull cannot fail on four digits, so a match always yields a
                    // year.
                    Pattern yearPattern = Pattern.compile("^\\d{4}$");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(yearPattern, "compile(...)");
                    if (yearPattern.matcher(candidate).matches()) {
                        break;
                    }
                } else {
                    yearItem = null;
                    break;
                }
            }
            String yearText = (String) yearItem;
            Integer year = yearText != null ? kotlin.text.StringsKt.toIntOrNull(yearText) : null;
            if (year != null) {
                movie.setScrapedYear(year);
                movie.getTitle();
            }
            Iterator languageIterator = tags.iterator();
            Object languageItem;
            while (true) {
                if (languageIterator.hasNext()) {
                    languageItem = languageIterator.next();
                    String candidate = (String) languageItem;
                    // Only exact tag matches count here; a tag that merely contains a language
                    // name does not.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(candidate, "한국어") || kotlin.jvm.internal.Intrinsics.areEqual(candidate, "영어") || kotlin.jvm.internal.Intrinsics.areEqual(candidate, "일본어") || kotlin.jvm.internal.Intrinsics.areEqual(candidate, "중국어")) {
                        break;
                    }
                } else {
                    languageItem = null;
                    break;
                }
            }
            String languageTag = (String) languageItem;
            if (languageTag == null) {
                String language;
                if (infoElement != null) {
                    String infoText = infoElement.text();
                    if (infoText != null) {
                        // With no language tag, the info block's whole text is searched by
                        // containment in this fixed order. If several names appear, the one
                        // earliest in this list wins, not the one earliest in the text.
                        language = kotlin.text.StringsKt.contains(infoText, "한국어", false) ? "한국어" : kotlin.text.StringsKt.contains(infoText, "영어", false) ? "영어" : kotlin.text.StringsKt.contains(infoText, "일본어", false) ? "일본어" : kotlin.text.StringsKt.contains(infoText, "중국어", false) ? "중국어" : "";
                    } else {
                        language = null;
                    }
                } else {
                    language = null;
                }
                languageTag = language == null ? "" : language;
            }
            Element starElement = document.select(".title-block.detail .starLink").first();
            String stars;
            if (starElement != null) {
                // Cast names are the link texts under the star block, joined with a comma and a
                // space. A star block without links gives an empty string, and then no cast line
                // is written.
                Iterable starLinks = starElement.select("a");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(starLinks, "select(...)");
                ArrayList starNames = new ArrayList<>(10);
                for (Element link : (Iterable<Element>) starLinks) {
                    starNames.add(link.text());
                }
                stars = String.join(", ", starNames);
            } else {
                stars = "";
            }
            // cleanTitle runs before the empty check, so a summary that cleans down to nothing
            // also gets the fixed placeholder text.
            String cleanSummary = SiteScraper.cleanTitle(summary);
            StringBuilder sb = new StringBuilder();
            // Each present part is bracketed and is preceded by a single space only when an
            // earlier part was written. For example, genres "Drama", year 2021 and no language
            // give "[Drama] [2021]".
            if (genres.length() > 0) {
                sb.append("[" + genres + "]");
            }
            if (year != null) {
                if (genres.length() > 0) {
                    sb.append(" ");
                }
                sb.append("[" + year + "]");
            }
            if (languageTag.length() > 0) {
                if (genres.length() > 0 || year != null) {
                    sb.append(" ");
                }
                sb.append("[" + languageTag + "]");
            }
            // The blank line separating the bracket header from the rest is written only when at
            // least one bracket was.
            if (genres.length() > 0 || year != null || languageTag.length() > 0) {
                sb.append("\n\n");
            }
            if (stars.length() > 0) {
                sb.append("주연: " + stars + "\n\n");
            }
            if (cleanSummary.length() == 0) {
                cleanSummary = "줄거리가 없습니다.";
            }
            sb.append(cleanSummary);
            String description = sb.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(description, "toString(...)");
            movie.setDescription(description);
            // Episodes are parsed from the same document, keyed by the movie's id as a string.
            movie.setEpisodes(SiteScraper.parseEpisodes(document, String.valueOf(movie.getId())));
            Element playButton = document.select(".content_playlist a.btn").first();
            // The first playlist button's link replaces videoUrl, with the base URL prefixed when
            // the link lacks http. After this the movie no longer points at the page fetched here.
            // Without a button, the detail URL is kept.
            if (playButton != null) {
                String href = playButton.attr("href");
                kotlin.jvm.internal.Intrinsics.checkNotNull(href);
                movie.setVideoUrl(!kotlin.text.StringsKt.startsWith(href, "http", false) ? SiteScraper.baseUrl + href : href);
            }
            return movie;
        } catch (Exception e) {
            // A failure part-way leaves earlier setters in effect; for example, the description
            // may already be set while the episodes are not.
            e.printStackTrace();
        }
        return movie;
    }
}
