/*
 * Searches TMDB's TV endpoint for a show title and returns the best matching first-page result as
 * a TmdbSearchResult. It returns null when the URL cannot be built, the call fails or is
 * unsuccessful, nothing is found, or any parsing step throws. invoke builds a fresh copy through
 * create and runs invokeSuspend, which never suspends. invokeSuspend makes a blocking OkHttp
 * request and scores each result on air year, original language and name match. On a Korean search
 * it lets the first Korean-origin show override the score.
 */
package scraper;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each instance holds one query in final fields, shared unchanged with every copy made by create.
 */
public final class TvSearchFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Optional year; it filters the request by first_air_date_year and adds 100 points to shows
     * first aired in that year.
     */
    public final Integer firstAirDateYear;
    public final String searchTitle;
    /**
     * Sent as the language parameter; the value ko-KR alone is enough to make the search Korean.
     */
    public final String tmdbLanguage;
    public final boolean useTmdbAdult;

    /**
     * create passes the fields back in this argument order, so any change here must be matched
     * there.
     */
    public TvSearchFetcher(String title, String tmdbLanguage, boolean useTmdbAdult, Integer firstAirDateYear, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.searchTitle = title;
        this.tmdbLanguage = tmdbLanguage;
        this.useTmdbAdult = useTmdbAdult;
        this.firstAirDateYear = firstAirDateYear;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new TvSearchFetcher(this.searchTitle, this.tmdbLanguage, this.useTmdbAdult, this.firstAirDateYear, continuation);
    }

    /**
     * Runs the body at once on a fresh copy, resuming it with Unit.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TvSearchFetcher) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /**
     * Blocks the calling thread for the whole request; network and JSON errors become null rather
     * than exceptions.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows before any request is made if the body is resumed with a failure.
        ResultKt.throwOnFailure(result);
        String url;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(tmdb.TmdbApi.baseUrl + "/search/tv?api_key=");
            sb.append("YOUR_TMDB_API_KEY");
            sb.append("&query=");
            // UTF-8 form encoding turns spaces into + and Hangul into percent escapes; a null
            // title throws here and yields null.
            sb.append(URLEncoder.encode(searchTitle, "UTF-8"));
            sb.append("&language=");
            sb.append(tmdbLanguage);
            sb.append("&include_adult=");
            sb.append(this.useTmdbAdult);
            // Only the first page of results is requested and scored.
            sb.append("&page=1");
            url = sb.toString();
        } catch (Exception e) {
            return null;
        }
        java.lang.Number year = this.firstAirDateYear;
        try {
            // For a year of 2020 the URL gains &first_air_date_year=2020.
            if (year != null) {
                url = url + "&first_air_date_year=" + (year.intValue());
            }
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            // Uses a new client for each call; execute waits for the response, and any exception
            // it throws is caught below.
            Response response = client.newCall(requestBuilder.build()).execute();
            // Closing the unsuccessful response releases its connection before returning null.
            if (!(response.isSuccessful())) {
                response.close();
                return null;
            }
            ResponseBody body = response.body();
            if (body != null) {
                // Reading the body as a string also closes it.
                String bodyString = body.string();
                if (bodyString != null) {
                    JSONArray results = new JSONObject(bodyString).optJSONArray("results");
                    if (results == null || results.length() == 0) {
                        return null;
                    }
                    // Korean search when the language is ko-KR or the title has Hangul syllables
                    boolean isKorean = kotlin.jvm.internal.Intrinsics.areEqual(tmdbLanguage, "ko-KR");
                    if (!isKorean) {
                        for (int index = 0; index < searchTitle.length(); index++) {
                            char ch = searchTitle.charAt(index);
                            if ('\uac00' <= ch && ch < '\ud7a4') {
                                isKorean = true;
                                break;
                            }
                        }
                    }
                    // Root-locale lowercasing keeps the name comparisons below independent of the
                    // device locale.
                    String lowerTitle = searchTitle.toLowerCase(Locale.ROOT);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerTitle, "toLowerCase(...)");
                    // Score every result and remember the best one
                    int resultCount = results.length();
                    // Starts below any possible score, so the first show is always recorded and
                    // later shows replace it only with a strictly higher score.
                    int bestScore = -1;
                    JSONObject bestMatch = null;
                    for (int index = 0; index < resultCount; index++) {
                        JSONObject item = results.getJSONObject(index);
                        String airDate = item.optString("first_air_date");
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(airDate, "optString(...)");
                        // The air year is the first four characters of first_air_date: 2020-01-17
                        // gives 2020, and a blank date gives null and no year bonus.
                        Integer airYear = kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.take(airDate, 4));
                        String originalLanguage = item.optString("original_language");
                        String itemName = item.optString("name");
                        String originalName = item.optString("original_name");
                        // Scoring gives 100 for the requested year and 50 for ko on a Korean
                        // search or en otherwise. It adds 40 for an exact name or 20 for a partial
                        // one, and 30 more for ko on a Korean search. For example, an en show with
                        // no year requested whose name contains the query scores 50 + 20 = 70.
                        int score = (year != null && kotlin.jvm.internal.Intrinsics.areEqual(airYear, year)) ? 100 : 0;
                        if (isKorean && kotlin.jvm.internal.Intrinsics.areEqual(originalLanguage, "ko") || !isKorean && kotlin.jvm.internal.Intrinsics.areEqual(originalLanguage, "en")) {
                            score += 50;
                        }
                        kotlin.jvm.internal.Intrinsics.checkNotNull(itemName);
                        String lowerItemName = itemName.toLowerCase(Locale.ROOT);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerItemName, "toLowerCase(...)");
                        kotlin.jvm.internal.Intrinsics.checkNotNull(originalName);
                        String lowerOriginalName = originalName.toLowerCase(Locale.ROOT);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerOriginalName, "toLowerCase(...)");
                        // Names compare case-insensitively against both the localized name and the
                        // original name.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(lowerItemName, lowerTitle) || kotlin.jvm.internal.Intrinsics.areEqual(lowerOriginalName, lowerTitle)) {
                            score += 40;
                        } else if (kotlin.text.StringsKt.contains(lowerItemName, lowerTitle, false) || kotlin.text.StringsKt.contains(lowerOriginalName, lowerTitle, false)) {
                            score += 20;
                        }
                        if (isKorean && kotlin.jvm.internal.Intrinsics.areEqual(originalLanguage, "ko")) {
                            score += 30;
                        }
                        if (score > bestScore) {
                            bestScore = score;
                            bestMatch = item;
                        }
                    }
                    // The first Korean result wins over the best score
                    // on a Korean search; on any other the best score stands
                    JSONObject firstItem = null;
                    JSONObject koreanMatch = null;
                    // Reuses resultCount and stops at the first show whose original language is ko
                    // or whose origin countries list KR. Along the way it records the very first
                    // show as a fallback.
                    for (int index = 0; index < resultCount; index++) {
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
                                if (kotlin.jvm.internal.Intrinsics.areEqual(countries.getString(countryIndex), "KR")) {
                                    fromKorea = true;
                                    break;
                                }
                            }
                        }
                        if (kotlin.jvm.internal.Intrinsics.areEqual(originalLanguage, "ko") || fromKorea) {
                            koreanMatch = item;
                            break;
                        }
                    }
                    // On a Korean search the first Korean show wins even over a higher score;
                    // otherwise the scored best stands.
                    if (koreanMatch == null || !isKorean) {
                        if (bestMatch == null) {
                            if (firstItem == null) {
                                return null;
                            }
                            bestMatch = firstItem;
                        }
                    } else {
                        bestMatch = koreanMatch;
                    }
                    // A missing or non-numeric id throws, and the catch below turns that into
                    // null.
                    int tmdbId = bestMatch.getInt("id");
                    String resultName = bestMatch.optString("name");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resultName, "optString(...)");
                    String resultOriginalName = bestMatch.optString("original_name");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resultOriginalName, "optString(...)");
                    String posterPath = bestMatch.optString("poster_path");
                    String backdropPath = bestMatch.optString("backdrop_path");
                    String overview = bestMatch.optString("overview");
                    double voteAverage = bestMatch.optDouble("vote_average", 0.0d);
                    // The first air date fills the date field of TmdbSearchResult.
                    String firstAirDate = bestMatch.optString("first_air_date");
                    String resultLanguage = bestMatch.optString("original_language");
                    JSONArray originCountries = bestMatch.optJSONArray("origin_country");
                    String originCountry;
                    // Keeps only the first origin country, or null if the list is absent or empty.
                    if (originCountries != null && originCountries.length() > 0) {
                        originCountry = originCountries.getString(0);
                    } else {
                        originCountry = null;
                    }
                    return new TmdbSearchResult(tmdbId, resultName, resultOriginalName, posterPath, backdropPath, overview, voteAverage, firstAirDate, resultLanguage, originCountry);
                }
            }
            return null;
        } catch (java.lang.Exception e) {
            // Every exception during the request or the parsing ends the search with null.
            return null;
        }
    }
}
