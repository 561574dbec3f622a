/*
 * Searches TMDB's movie search endpoint for a title and returns the closest result as a
 * TmdbSearchResult. It returns null when the URL cannot be built, the call fails or is
 * unsuccessful, no results come back, or any parsing step throws. invoke copies the captured query
 * into a fresh instance through create and runs invokeSuspend. invokeSuspend never suspends: it
 * builds the URL, makes a blocking OkHttp call and scores the first page of results. On a Korean
 * search the first Korean-origin result is preferred over the scored winner.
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
 * Holds the search inputs in final fields, so every instance made by create runs the same query.
 */
public final class MovieSearchFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Optional release year; when present it narrows the request and adds 100 points to results
     * released in that year.
     */
    public final Integer year;
    public final String searchTitle;
    /**
     * Sent unchanged as the language parameter; the exact value ko-KR also marks the search as
     * Korean.
     */
    public final String tmdbLanguage;
    /**
     * Sent as the region parameter exactly as given, without URL encoding.
     */
    public final String tmdbRegion;
    /**
     * Written as true or false after include_adult=.
     */
    public final boolean includeAdult;

    /**
     * The argument order differs from the field order; create passes the fields back in this same
     * order, so a change here must be mirrored there.
     */
    public MovieSearchFetcher(Integer year, String title, String tmdbLanguage, String tmdbRegion, kotlin.coroutines.Continuation continuation, boolean includeAdult) {
        super(2, continuation);
        this.searchTitle = title;
        this.tmdbLanguage = tmdbLanguage;
        this.includeAdult = includeAdult;
        this.tmdbRegion = tmdbRegion;
        this.year = year;
    }

    /**
     * Builds a new instance bound to the given continuation and carries over every captured field.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new MovieSearchFetcher(this.year, this.searchTitle, this.tmdbLanguage, this.tmdbRegion, continuation, this.includeAdult);
    }

    /**
     * Entry point when the lambda is launched: makes a fresh copy through create and runs its body
     * at once, with Unit as the resumed result.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((MovieSearchFetcher) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    /**
     * Runs to completion without suspending, so the network call blocks whichever thread invokes
     * it. Network and JSON errors become a null result.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        String tmdbLanguage = this.tmdbLanguage;
        String title = this.searchTitle;
        // Rethrows if the incoming result is a failure, before any request is made.
        ResultKt.throwOnFailure(result);
        String url;
        // Any exception while building the base URL ends the search with null; for example, a null
        // title reaching URLEncoder throws.
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(tmdb.TmdbApi.baseUrl + "/search/movie?api_key=");
            urlBuilder.append("YOUR_TMDB_API_KEY");
            urlBuilder.append("&query=");
            // Form-encodes the title in UTF-8, so a space becomes + and non-ASCII characters such
            // as Hangul become percent escapes.
            urlBuilder.append(URLEncoder.encode(title, "UTF-8"));
            urlBuilder.append("&language=");
            urlBuilder.append(tmdbLanguage);
            urlBuilder.append("&include_adult=");
            urlBuilder.append(this.includeAdult);
            urlBuilder.append("&page=1&region=");
            urlBuilder.append(this.tmdbRegion);
            url = urlBuilder.toString();
        } catch (Exception e) {
            return null;
        }
        java.lang.Number year = this.year;
        try {
            // The year filter is added only when a year was given; for 2019 the URL gains
            // &primary_release_year=2019.
            if (year != null) {
                url = url + "&primary_release_year=" + (year.intValue());
            }
            // A new client is created for each search, so no client state is shared between calls.
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            // execute blocks until the response arrives; any exception it throws is caught below
            // and yields null.
            Response response = client.newCall(requestBuilder.build()).execute();
            // An unsuccessful status closes the response, releasing its connection before
            // returning null.
            if (!(response.isSuccessful())) {
                response.close();
                return null;
            }
            ResponseBody body = response.body();
            if (body != null) {
                // string reads the whole body and closes it, which also releases the response on
                // the success path.
                String bodyString = body.string();
                if (bodyString != null) {
                    JSONArray results = new JSONObject(bodyString).optJSONArray("results");
                    // A missing or empty results array means no match, so the search returns null
                    // before any scoring.
                    if (results == null || results.length() == 0) {
                        return null;
                    }
                    // Korean search when the language is ko-KR or the title has Hangul syllables
                    boolean isKorean = kotlin.jvm.internal.Intrinsics.areEqual(tmdbLanguage, "ko-KR");
                    if (!isKorean) {
                        for (int index = 0; index < title.length(); index++) {
                            char ch = title.charAt(index);
                            if ('\uac00' <= ch && ch < '\ud7a4') {
                                isKorean = true;
                                break;
                            }
                        }
                    }
                    // Locale.ROOT keeps lowercasing independent of the device locale, so the title
                    // comparisons behave the same everywhere.
                    String lowerTitle = title.toLowerCase(Locale.ROOT);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerTitle, "toLowerCase(...)");
                    // Score every result and remember the best one
                    int resultCount = results.length();
                    // Starting below zero means the first result is always recorded, because every
                    // score is at least 0.
                    int bestScore = -1;
                    JSONObject bestMatch = null;
                    for (int index = 0; index < resultCount; index++) {
                        JSONObject item = results.getJSONObject(index);
                        String releaseDate = item.optString("release_date");
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(releaseDate, "optString(...)");
                        // The year is the first four characters of release_date. For example,
                        // 2019-05-30 gives 2019, while an empty or malformed date gives null and
                        // earns no year points.
                        Integer releaseYear = kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.take(releaseDate, 4));
                        String originalLanguage = item.optString("original_language");
                        String itemTitle = item.optString("title");
                        String originalTitle = item.optString("original_title");
                        int score;
                        // A year match is worth the most, 100 points, and counts only when a year
                        // was requested.
                        if (year != null && kotlin.jvm.internal.Intrinsics.areEqual(releaseYear, year)) {
                            score = 100;
                        } else {
                            score = 0;
                        }
                        // Adds 50 points when the original language fits the search: ko on a
                        // Korean search, en on any other.
                        if (isKorean && kotlin.jvm.internal.Intrinsics.areEqual(originalLanguage, "ko") || !isKorean && kotlin.jvm.internal.Intrinsics.areEqual(originalLanguage, "en")) {
                            score += 50;
                        }
                        kotlin.jvm.internal.Intrinsics.checkNotNull(itemTitle);
                        String lowerItemTitle = itemTitle.toLowerCase(Locale.ROOT);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerItemTitle, "toLowerCase(...)");
                        kotlin.jvm.internal.Intrinsics.checkNotNull(originalTitle);
                        String lowerOriginalTitle = originalTitle.toLowerCase(Locale.ROOT);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerOriginalTitle, "toLowerCase(...)");
                        // An exact case-insensitive match on the localized or original title adds
                        // 40; otherwise a title that contains the query adds 20. An empty query is
                        // contained in every title, so each non-empty title gets 20.
                        if (kotlin.jvm.internal.Intrinsics.areEqual(lowerItemTitle, lowerTitle) || kotlin.jvm.internal.Intrinsics.areEqual(lowerOriginalTitle, lowerTitle)) {
                            score += 40;
                        } else if (kotlin.text.StringsKt.contains(lowerItemTitle, lowerTitle, false) || kotlin.text.StringsKt.contains(lowerOriginalTitle, lowerTitle, false)) {
                            score += 20;
                        }
                        // Korean-language results on a Korean search get 30 more, 80 in all with
                        // the language bonus. For example, with 2019 requested, a 2019 ko film
                        // titled exactly as searched scores 100 + 50 + 40 + 30 = 220.
                        if (isKorean && kotlin.jvm.internal.Intrinsics.areEqual(originalLanguage, "ko")) {
                            score += 30;
                        }
                        // The strict comparison keeps the earliest result among equal scores, so
                        // the response order breaks ties.
                        if (score > bestScore) {
                            bestScore = score;
                            bestMatch = item;
                        }
                    }
                    // The first Korean result wins over the best score
                    // on a Korean search; on any other the best score stands
                    int itemCount = results.length();
                    JSONObject firstItem = null;
                    JSONObject koreanMatch = null;
                    // Finds the first result, in response order, whose original language is ko or
                    // whose origin countries include KR, and stops there.
                    for (int index = 0; index < itemCount; index++) {
                        JSONObject item = results.getJSONObject(index);
                        if (firstItem == null) {
                            firstItem = item;
                        }
                        String originalLanguage = item.optString("original_language");
                        // origin_country may be absent; in that case only the language decides.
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
                    // The Korean result replaces the scored winner only when the search itself is
                    // Korean; otherwise the highest score is kept, with the first result as the
                    // fallback.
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
                    bestMatch.optString("title");
                    // getInt throws when id is missing or not numeric; the catch below turns that
                    // into null.
                    int tmdbId = bestMatch.getInt("id");
                    String resultTitle = bestMatch.optString("title");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resultTitle, "optString(...)");
                    String resultOriginalTitle = bestMatch.optString("original_title");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resultOriginalTitle, "optString(...)");
                    String posterPath = bestMatch.optString("poster_path");
                    String backdropPath = bestMatch.optString("backdrop_path");
                    String overview = bestMatch.optString("overview");
                    // A missing vote average becomes 0.0.
                    double voteAverage = bestMatch.optDouble("vote_average", 0.0d);
                    // The movie release date fills the date slot of TmdbSearchResult, which is
                    // named firstAirDate.
                    String resultReleaseDate = bestMatch.optString("release_date");
                    String resultLanguage = bestMatch.optString("original_language");
                    JSONArray originCountries = bestMatch.optJSONArray("origin_country");
                    String originCountry;
                    // Only the first listed origin country is kept; an empty or missing list gives
                    // null.
                    if (originCountries != null && originCountries.length() > 0) {
                        originCountry = originCountries.getString(0);
                    } else {
                        originCountry = null;
                    }
                    return new TmdbSearchResult(tmdbId, resultTitle, resultOriginalTitle, posterPath, backdropPath, overview, voteAverage, resultReleaseDate, resultLanguage, originCountry);
                }
            }
            return null;
        } catch (java.lang.Exception e) {
            return null;
        }
    }
}
