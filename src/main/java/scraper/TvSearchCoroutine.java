/*
 * Runs a TMDB TV search as a two-argument suspend function. invoke binds a copy to the caller's
 * continuation and runs invokeSuspend. That method builds the query from the parsed board title,
 * makes a blocking OkHttp GET and maps the JSON "results" array to TmdbSearchResult objects.
 * Request-phase failures become null.
 */
package scraper;

import kotlin.ResultKt;

import app.core.BoardTitleInfo;

/**
 * Searches TMDB TV shows by the parsed clean title. It returns a list, an empty list or null under the
 * same conditions as the movie search, but sends no region parameter.
 */
public final class TvSearchCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Supplies the query text (cleanTitle), the optional year and the isExceptionProgram flag that
     * turns off the year filter.
     */
    public final BoardTitleInfo parsed;
    public final String language;
    public final boolean includeAdult;

    public TvSearchCoroutine(BoardTitleInfo parsed, String language, boolean includeAdult,
                       kotlin.coroutines.Continuation completion) {
        // Arity 2 matches the Function2 signature of scope plus continuation.
        super(2, completion);
        this.parsed = parsed;
        this.language = language;
        this.includeAdult = includeAdult;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new TvSearchCoroutine(parsed, language, includeAdult, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TvSearchCoroutine) this.create(scope, (kotlin.coroutines.Continuation) continuation))
                .invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // parsed is read before throwOnFailure, but it is only used inside the try.
        BoardTitleInfo info = this.parsed;
        // This sits outside the try, so a failed incoming result is rethrown rather than turned
        // into null.
        ResultKt.throwOnFailure(result);
        try {
            String queryTitle = info.cleanTitle;
            // URLEncoder form-encodes cleanTitle, so "the office" becomes "the+office". A null
            // cleanTitle throws here and ends in the catch as a null result.
            String encodedTitle = java.net.URLEncoder.encode(queryTitle, "UTF-8");
            String url = tmdb.TmdbApi.baseUrl + "/search/tv?api_key=YOUR_TMDB_API_KEY&query=" + encodedTitle
                    + "&language=" + this.language + "&include_adult=" + this.includeAdult + "&page=1";

            // The year filter is skipped when isExceptionProgram is true. In that case only the
            // title narrows the search, even when a year was parsed.
            if (!info.isExceptionProgram) {
                Integer year = info.year;
                if (year != null) {
                    // The Integer is turned into text by concatenation, so 2019 gives
                    // "&first_air_date_year=2019".
                    url = url + "&first_air_date_year=" + year;
                }
            }

            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            okhttp3.Response response = client.newCall(requestBuilder.build()).execute();
            // Any status outside 200–299 closes the response and returns null.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            okhttp3.ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            // ResponseBody.string() reads and closes the body, so this path needs no separate
            // close.
            String responseBody = body.string();
            if (responseBody == null) {
                return null;
            }
            org.json.JSONObject json = new org.json.JSONObject(responseBody);
            // A missing or non-array "results" gives an empty list, so "no results field" is kept
            // apart from a failed request.
            org.json.JSONArray results = json.optJSONArray("results");
            if (results == null) {
                return kotlin.collections.CollectionsKt.emptyList();
            }

            java.util.ArrayList searchResults = new java.util.ArrayList();
            int count = results.length();
            for (int i = 0; i < count; i++) {
                // A non-object element, or one without a numeric "id", throws. The catch then
                // turns the whole search into null.
                org.json.JSONObject itemJson = results.getJSONObject(i);
                int tmdbId = itemJson.getInt("id");

                // TV entries use "name" and "original_name" instead of "title". optString gives ""
                // when a key is missing, so these two are never null.
                String nameField = itemJson.optString("name");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(nameField, "optString(...)");

                String originalNameField = itemJson.optString("original_name");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(originalNameField, "optString(...)");

                String posterPath = itemJson.optString("poster_path");
                String backdropPath = itemJson.optString("backdrop_path");
                String overview = itemJson.optString("overview");
                double voteAverage = itemJson.optDouble("vote_average", 0.0d);
                // first_air_date goes into the same constructor position that the movie search
                // fills with release_date.
                String firstAirDate = itemJson.optString("first_air_date");
                String originalLanguage = itemJson.optString("original_language");

                // Only the first origin country is kept. A missing or empty array gives null.
                org.json.JSONArray originCountryArray = itemJson.optJSONArray("origin_country");
                String originCountry = null;
                if (originCountryArray != null) {
                    originCountry = originCountryArray.length() > 0
                            ? originCountryArray.getString(0) : null;
                }

                searchResults.add(new TmdbSearchResult(tmdbId, nameField, originalNameField,
                        posterPath, backdropPath, overview, voteAverage,
                        firstAirDate, originalLanguage, originCountry));
            }

            return searchResults;
        } catch (Exception e) {
            return null;
        }
    }
}
