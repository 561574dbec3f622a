package scraper;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import s2.d0_2;
import z3.e0_2;
import z3.g0_2;

/**
 * Searches TMDB movies by title and returns one TmdbSearchResult, or null. Every failure path
 * returns null rather than throwing: an encoding error, an unsuccessful response, a missing body,
 * an empty result list, or any exception.
 */
public final class MovieSearchFetcher extends d3.i_2 implements k3.p_2 {
    public final Integer $year;
    public final String $title;
    public final String $tmdbLanguage;
    public final String $tmdbRegion;
    public final boolean $useTmdbAdult;

    public MovieSearchFetcher(Integer year, String title, String tmdbLanguage, String tmdbRegion, b3.e_2 continuation, boolean useTmdbAdult) {
        super(continuation);
        this.$title = title;
        this.$tmdbLanguage = tmdbLanguage;
        this.$useTmdbAdult = useTmdbAdult;
        this.$tmdbRegion = tmdbRegion;
        this.$year = year;
    }

    @Override
    public final b3.e_2 create(Object obj, b3.e_2 continuation) {
        // Carries every search parameter into the new instance. A parameter added to the
        // constructor must also be passed here, or it is lost when the search runs.
        return new MovieSearchFetcher(this.$year, this.$title, this.$tmdbLanguage, this.$tmdbRegion, continuation, this.$useTmdbAdult);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MovieSearchFetcher) create((r3.z_2) obj, (b3.e_2) obj2)).invokeSuspend(x2.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String tmdbLanguage = this.$tmdbLanguage;
        String title = this.$title;
        c3.a_2 coroutineSingletons = c3.a_2.COROUTINE_SUSPENDED;
        d0_2.D(obj);
        String url;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("https://api.themoviedb.org/3/search/movie?api_key=");
            sb.append("YOUR_TMDB_API_KEY");
            sb.append("&query=");
            // Only the title is URL-encoded. Language and region are appended as given, so they
            // must already be query-safe and non-null; StringBuilder writes a null as the text
            // "null".
            sb.append(URLEncoder.encode(title, "UTF-8"));
            sb.append("&language=");
            sb.append(tmdbLanguage);
            sb.append("&include_adult=");
            // The boolean is written as "true" or "false".
            sb.append(this.$useTmdbAdult);
            sb.append("&page=1&region=");
            sb.append(this.$tmdbRegion);
            url = sb.toString();
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        java.lang.Number year = this.$year;
        try {
            if (year != null) {
                // The year filter is added only when a year is given; for example, 2019 appends
                // "&primary_release_year=2019".
                url = url + "&primary_release_year=" + (year.intValue());
            }
            z3.z_2 client = new z3.z_2();
            z3.b0_2 requestBuilder = new z3.b0_2();
            requestBuilder.f(url);
            requestBuilder.c();
            e0_2 response = client.a(requestBuilder.a()).e();
            if (!(response.x())) {
                return null;
            }
            g0_2 body = response.j;
            if (body != null) {
                String bodyString = body.c();
                if (bodyString != null) {
                    JSONArray results = new JSONObject(bodyString).optJSONArray("results");
                    // A missing or empty "results" array returns null, so both loops below always
                    // see at least one item.
                    if (results == null || results.length() == 0) {
                        return null;
                    }
                    // Korean search when the language is ko-KR or the title has Hangul syllables
                    boolean isKorean = x2.j_2.i(tmdbLanguage, "ko-KR");
                    if (!isKorean) {
                        for (int index = 0; index < title.length(); index++) {
                            char ch = title.charAt(index);
                            // U+AC00 to U+D7A3 is the Hangul Syllables block. One syllable
                            // anywhere in the title is enough. Standalone Jamo do not count.
                            if ('\uac00' <= ch && ch < '\ud7a4') {
                                isKorean = true;
                                break;
                            }
                        }
                    }
                    // Lowercasing with Locale.ROOT keeps title comparisons independent of the
                    // device locale.
                    String lowerTitle = title.toLowerCase(Locale.ROOT);
                    x2.j_2.R(lowerTitle, "toLowerCase(...)");
                    // Score every result and remember the best one
                    int length = results.length();
                    int bestScore = -1;
                    JSONObject bestMatch = null;
                    for (int index = 0; index < length; index++) {
                        JSONObject item = results.getJSONObject(index);
                        String releaseDate = item.optString("release_date");
                        x2.j_2.R(releaseDate, "optString(...)");
                        Integer releaseYear = q3.k_2.D2(q3.n_2.o3(4, releaseDate));
                        String originalLanguage = item.optString("original_language");
                        String itemTitle = item.optString("title");
                        String originalTitle = item.optString("original_title");
                        int score;
                        // The year bonus applies only when a year was requested, so year-less
                        // searches rank on language and title alone.
                        if (year != null && x2.j_2.i(releaseYear, year)) {
                            score = 100;
                        } else {
                            score = 0;
                        }
                        // Worked scores for a Korean search: matching year 100, "ko" 50, exact
                        // title 40, "ko" again 30, total 220. A non-Korean search tops out at 100
                        // + 50 + 40 = 190.
                        if (isKorean && x2.j_2.i(originalLanguage, "ko") || !isKorean && x2.j_2.i(originalLanguage, "en")) {
                            score += 50;
                        }
                        x2.j_2.N(itemTitle);
                        String lowerItemTitle = itemTitle.toLowerCase(Locale.ROOT);
                        x2.j_2.R(lowerItemTitle, "toLowerCase(...)");
                        x2.j_2.N(originalTitle);
                        String lowerOriginalTitle = originalTitle.toLowerCase(Locale.ROOT);
                        x2.j_2.R(lowerOriginalTitle, "toLowerCase(...)");
                        // Exact and partial title bonuses never stack. An exact match on either
                        // title gets 40; otherwise a partial match gets 20.
                        if (x2.j_2.i(lowerItemTitle, lowerTitle) || x2.j_2.i(lowerOriginalTitle, lowerTitle)) {
                            score += 40;
                        } else if (q3.m_2.F2(lowerItemTitle, lowerTitle, false) || q3.m_2.F2(lowerOriginalTitle, lowerTitle, false)) {
                            score += 20;
                        }
                        if (isKorean && x2.j_2.i(originalLanguage, "ko")) {
                            score += 30;
                        }
                        // Scores are never negative and bestScore starts at -1, so the first item
                        // is always taken. The strict ">" keeps the earliest result among equal
                        // scores.
                        if (score > bestScore) {
                            bestScore = score;
                            bestMatch = item;
                        }
                    }
                    // The first Korean result wins over the best score
                    int length2 = results.length();
                    JSONObject firstItem = null;
                    JSONObject koreanMatch = null;
                    for (int index = 0; index < length2; index++) {
                        JSONObject item = results.getJSONObject(index);
                        if (firstItem == null) {
                            firstItem = item;
                        }
                        String originalLanguage = item.optString("original_language");
                        JSONArray countries = item.optJSONArray("origin_country");
                        boolean fromKorea = false;
                        if (countries != null) {
                            int countryCount = countries.length();
                            for (int countryIndex = 0; countryIndex < countryCount; countryIndex++) {
                                if (x2.j_2.i(countries.getString(countryIndex), "KR")) {
                                    fromKorea = true;
                                    break;
                                }
                            }
                        }
                        if (x2.j_2.i(originalLanguage, "ko") || fromKorea) {
                            koreanMatch = item;
                            break;
                        }
                    }
                    // The preference order is: the Korean match, then the best-scored item, then
                    // the first item.
                    if (koreanMatch == null) {
                        if (bestMatch == null) {
                            if (firstItem == null) {
                                return null;
                            }
                            bestMatch = firstItem;
                        }
                    } else {
                        bestMatch = koreanMatch;
                    }
                    bestMatch.optString("title");
                    // A missing "id" throws here and the method returns null. The other fields
                    // fall back to optString/optDouble defaults.
                    int tmdbId = bestMatch.getInt("id");
                    String resultTitle = bestMatch.optString("title");
                    x2.j_2.R(resultTitle, "optString(...)");
                    String resultOriginalTitle = bestMatch.optString("original_title");
                    x2.j_2.R(resultOriginalTitle, "optString(...)");
                    String posterPath = bestMatch.optString("poster_path");
                    String backdropPath = bestMatch.optString("backdrop_path");
                    String overview = bestMatch.optString("overview");
                    // A missing vote_average becomes 0.0.
                    double optDouble = bestMatch.optDouble("vote_average", 0.0d);
                    String resultReleaseDate = bestMatch.optString("release_date");
                    String resultLanguage = bestMatch.optString("original_language");
                    JSONArray originCountries = bestMatch.optJSONArray("origin_country");
                    String originCountry;
                    // Only the first origin country is kept. An absent or empty array gives null.
                    if (originCountries != null && originCountries.length() > 0) {
                        originCountry = originCountries.getString(0);
                    } else {
                        originCountry = null;
                    }
                    // The movie's release_date is stored in the result's firstAirDate slot.
                    return new TmdbSearchResult(tmdbId, resultTitle, resultOriginalTitle, posterPath, backdropPath, overview, optDouble, resultReleaseDate, resultLanguage, originCountry);
                }
            }
            return null;
        } catch (java.lang.Exception e) {
            e.getMessage();
            return null;
        }
    }
}
