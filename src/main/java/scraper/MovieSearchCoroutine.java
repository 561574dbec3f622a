/*
 * Runs a TMDB movie search as a two-argument suspend function. invoke copies the search parameters
 * into a new instance bound to the caller's continuation and then runs invokeSuspend.
 * invokeSuspend builds the query URL, makes a blocking OkHttp GET and maps each element of the
 * JSON "results" array to a TmdbSearchResult. Any network or JSON failure inside the request phase
 * is absorbed into a null result.
 */
package scraper;

import kotlin.ResultKt;

/**
 * Searches TMDB movies. Returns a list of TmdbSearchResult, or kotlin.collections.CollectionsKt.emptyList() when the response has no
 * results array. Returns null on a non-success status, a missing body or any exception.
 */
public final class MovieSearchCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Search parameters are fixed at construction and copied unchanged by create, so every run of
     * an instance sends the same query.
     */
    public final String query;
    public final String language;
    public final boolean includeAdult;
    public final String region;
    /**
     * The year filter is optional; null leaves it out of the URL.
     */
    public final Integer primaryReleaseYear;

    public MovieSearchCoroutine(Integer primaryReleaseYear, String query, String language,
                          String region, kotlin.coroutines.Continuation completion, boolean includeAdult) {
        // Arity 2 matches the Function2 signature of scope plus continuation.
        super(2, completion);
        this.query = query;
        this.language = language;
        this.includeAdult = includeAdult;
        this.region = region;
        this.primaryReleaseYear = primaryReleaseYear;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new MovieSearchCoroutine(this.primaryReleaseYear, query, language,
                region, completion, includeAdult);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope is cast to CoroutineScope, so passing any other type fails here with
        // ClassCastException before any request is made.
        return ((MovieSearchCoroutine) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation))
                .invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // This runs before the try, so a failure result is rethrown to the caller instead of being
        // turned into null by the catch below.
        ResultKt.throwOnFailure(result);
        try {
            String query = this.query;
            // URLEncoder form-encodes the query, so "star wars" is sent as "star+wars" and
            // non-ASCII characters become UTF-8 percent escapes.
            String encodedQuery = java.net.URLEncoder.encode(query, "UTF-8");
            // Only page 1 is requested, and includeAdult is written as the text true or false.
            String url = tmdb.TmdbApi.baseUrl + "/search/movie?api_key=YOUR_TMDB_API_KEY&query=" + encodedQuery
                    + "&language=" + this.language + "&include_adult=" + this.includeAdult
                    + "&page=1&region=" + this.region;
            Number year = this.primaryReleaseYear;
            // The year filter is added only when a year is given; 1999 gives
            // "&primary_release_year=1999".
            if (year != null) {
                url = url + "&primary_release_year=" + year.intValue();
            }
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            okhttp3.Response response = client.newCall(requestBuilder.build()).execute();
            // Any status outside 200–299 closes the response and returns null, so it is reported
            // the same way as an exception.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            okhttp3.ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            // ResponseBody.string() reads the whole body into memory and closes it, so the
            // response needs no separate close on this path.
            String responseBody = body.string();
            if (responseBody == null) {
                return null;
            }
            org.json.JSONObject json = new org.json.JSONObject(responseBody);
            // optJSONArray gives null both when "results" is absent and when it is not an array,
            // and both cases give an empty list rather than null.
            org.json.JSONArray results = json.optJSONArray("results");
            if (results == null) {
                return kotlin.collections.CollectionsKt.emptyList();
            }

            java.util.ArrayList list = new java.util.ArrayList();
            int count = results.length();
            for (int i = 0; i < count; i++) {
                // getJSONObject and getInt throw if an element is not an object or has no numeric
                // "id". The catch then turns the whole search into null, not just the one item.
                org.json.JSONObject itemJson = results.getJSONObject(i);
                int tmdbId = itemJson.getInt("id");

                // optString returns "" for a missing key, so title and originalTitle are never
                // null.
                String title = itemJson.optString("title");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "optString(...)");

                String originalTitle = itemJson.optString("original_title");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(originalTitle, "optString(...)");

                String posterPath = itemJson.optString("poster_path");
                String backdropPath = itemJson.optString("backdrop_path");
                String overview = itemJson.optString("overview");
                // A missing or non-numeric vote_average becomes 0.0.
                double voteAverage = itemJson.optDouble("vote_average", 0.0d);
                String releaseDate = itemJson.optString("release_date");
                String originalLanguage = itemJson.optString("original_language");

                // Only the first origin country is kept. A missing or empty array leaves
                // originCountry null.
                org.json.JSONArray originCountryArray = itemJson.optJSONArray("origin_country");
                String originCountry = null;
                if (originCountryArray != null) {
                    originCountry = originCountryArray.length() > 0
                            ? originCountryArray.getString(0) : null;
                }

                list.add(new TmdbSearchResult(tmdbId, title, originalTitle,
                        posterPath, backdropPath, overview, voteAverage,
                        releaseDate, originalLanguage, originCountry));
            }

            list.size();
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
