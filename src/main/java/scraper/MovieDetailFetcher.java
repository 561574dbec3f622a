package scraper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.example.tvapp.model.Movie;

import s2.d0_2;

/**
 * Coroutine body that loads one movie's detail page and fills in its description, year, episodes
 * and play URL. Any exception is caught, and the movie is returned with whatever was set before
 * the failure.
 */
public final class MovieDetailFetcher extends d3.i_2 implements k3.p_2 {
    public final Movie movie;

    public MovieDetailFetcher(Movie movie, b3.e_2 continuation) {
        super(continuation);
        this.movie = movie;
    }

    @Override
    public final b3.e_2 create(Object obj, b3.e_2 continuation) {
        return new MovieDetailFetcher(this.movie, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MovieDetailFetcher) create((r3.z_2) obj, (b3.e_2) obj2)).invokeSuspend(x2.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Movie movie = this.movie;
        c3.a_2 coroutineSingletons = c3.a_2.COROUTINE_SUSPENDED;
        d0_2.D(obj);
        try {
            // An empty string replaces a null URL. Any failure of the request is caught below, and
            // the movie comes back with no fields changed.
            String videoUrl = movie.getVideoUrl();
            if (videoUrl == null) {
                videoUrl = "";
            }
            // Every page request here sends a desktop browser user agent, a 15 second timeout and
            // a Referer at the site root.
            Document document = Jsoup.connect(videoUrl).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36").timeout(15000).header("Referer", SiteScraper.baseUrl + "/").get();
            Element summaryElement = document.select(".summary.detailsTxt h2#sum_tag").first();
            String summary;
            if (summaryElement != null && (summary = summaryElement.text()) != null) {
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
                    summary = document.select("meta[name=description]").attr("content");
                }
            } else {
                summary = null;
            }
            if (summary == null) {
                summary = "";
            }
            // The link texts of this info block form one tag list. The genre, year and language
            // lookups below all read from that list.
            Element infoElement = document.select(".title-block.detail .scroll-content").first();
            Iterable links;
            Iterable tags;
            if (infoElement != null && (links = infoElement.select("a")) != null) {
                ArrayList tagList = new ArrayList<>(i3.a_2.E2(links));
                tags = tagList;
                for (Element link : (Iterable<Element>) links) {
                    tagList.add(link.text());
                }
            } else {
                tags = y2.m_2.d;
            }
            // Genre tags: everything that is neither a number nor a language
            ArrayList filtered = new ArrayList<>();
            for (Object item : tags) {
                String tag = (String) item;
                x2.j_2.N(tag);
                // Pure-number tags and the four language names are kept out of the genre text. The
                // year and language are taken from the same list separately.
                Pattern digits = Pattern.compile("^\\d+$");
                x2.j_2.R(digits, "compile(...)");
                if (!digits.matcher(tag).matches() && !x2.j_2.i(tag, "한국어") && !x2.j_2.i(tag, "영어") && !x2.j_2.i(tag, "일본어") && !x2.j_2.i(tag, "중국어")) {
                    filtered.add(item);
                }
            }
            // Genres are joined with single spaces. For example, tags Drama, 12, Action give
            // "Drama Action".
            String genres = y2.k_2.i3(filtered, " ", null, null, null, 62);
            Iterator yearIterator = tags.iterator();
            Object yearItem;
            while (true) {
                if (yearIterator.hasNext()) {
                    yearItem = yearIterator.next();
                    String candidate = (String) yearItem;
                    x2.j_2.N(candidate);
                    // The first tag of exactly four digits is taken as the year. Any later
                    // four-digit tags are ignored.
                    Pattern yearPattern = Pattern.compile("^\\d{4}$");
                    x2.j_2.R(yearPattern, "compile(...)");
                    if (yearPattern.matcher(candidate).matches()) {
                        break;
                    }
                } else {
                    yearItem = null;
                    break;
                }
            }
            String yearText = (String) yearItem;
            Integer year = yearText != null ? q3.k_2.D2(yearText) : null;
            // Without such a tag, scrapedYear keeps its previous value and the header gets no year
            // part.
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
                    if (x2.j_2.i(candidate, "한국어") || x2.j_2.i(candidate, "영어") || x2.j_2.i(candidate, "일본어") || x2.j_2.i(candidate, "중국어")) {
                        break;
                    }
                } else {
                    languageItem = null;
                    break;
                }
            }
            String languageTag = (String) languageItem;
            // If no tag names a language, the whole info text is searched. The names are checked
            // in a fixed order, so the earlier one wins when several appear.
            if (languageTag == null) {
                String language;
                if (infoElement != null) {
                    String infoText = infoElement.text();
                    if (infoText != null) {
                        language = q3.m_2.F2(infoText, "한국어", false) ? "한국어" : q3.m_2.F2(infoText, "영어", false) ? "영어" : q3.m_2.F2(infoText, "일본어", false) ? "일본어" : q3.m_2.F2(infoText, "중국어", false) ? "중국어" : "";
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
                Iterable starLinks = starElement.select("a");
                x2.j_2.R(starLinks, "select(...)");
                ArrayList starNames = new ArrayList<>(i3.a_2.E2(starLinks));
                for (Element link : (Iterable<Element>) starLinks) {
                    starNames.add(link.text());
                }
                stars = y2.k_2.i3(starNames, ", ", null, null, null, 62);
            } else {
                stars = "";
            }
            SiteScraper siteScraper = SiteScraper.INSTANCE;
            String cleanTitle = SiteScraper.cleanTitle(summary);
            // The header puts each present part in brackets, joined by one space. A blank line
            // follows only if at least one part exists.
            StringBuilder sb = new StringBuilder();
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
            if (genres.length() > 0 || year != null || languageTag.length() > 0) {
                sb.append("\n\n");
            }
            // Star names are joined with ", " and form their own paragraph before the summary.
            if (stars.length() > 0) {
                sb.append("주연: " + stars + "\n\n");
            }
            // An empty summary is replaced by a fixed notice, so the description is never blank.
            if (cleanTitle.length() == 0) {
                cleanTitle = "줄거리가 없습니다.";
            }
            sb.append(cleanTitle);
            String description = sb.toString();
            x2.j_2.R(description, "toString(...)");
            movie.setDescription(description);
            movie.setEpisodes(SiteScraper.parseEpisodes(document, String.valueOf(movie.getId())));
            // videoUrl is also the page fetched at the top. Running this again on the same movie
            // would therefore load the play link instead of the detail page.
            Element playButton = document.select(".content_playlist a.btn").first();
            if (playButton != null) {
                String href = playButton.attr("href");
                x2.j_2.N(href);
                movie.setVideoUrl(!q3.m_2.e3(href, "http", false) ? SiteScraper.baseUrl + href : href);
            }
            return movie;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return movie;
    }
}
