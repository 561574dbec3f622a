/*
 * Loads a movie's details from TMDB in one request and flattens them into TmdbMovieDetails, or
 * null on failure. append_to_response folds credits, images, videos and watch providers into the
 * same JSON. From that JSON the code reads the top-level fields, the first ten cast entries, the
 * genres through GenreParser and the flat-rate provider names for the chosen region. The request
 * runs blocking inside invokeSuspend, and every exception becomes null.
 */
package scraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tmdb.GenreParser;

/**
 * suspend () -> TmdbMovieDetails?
 * 
 * TMDB API 호출로 영화 상세 정보 통합 가져오기 (기본 정보 + 출연진 + OTT)
 */
public final class TmdbMovieFetcher extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super TmdbMovieDetails>, Object> {
    public final int tmdbId;
    public final String language;
    public final String region;

    public TmdbMovieFetcher(int tmdbId, String language, String region, Continuation continuation) {
        super(2, continuation);
        this.tmdbId = tmdbId;
        this.language = language;
        this.region = region;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Carries over id, language and region so every run issues the same request.
        return new TmdbMovieFetcher(this.tmdbId, this.language, this.region, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super TmdbMovieDetails> continuation) {
        return ((TmdbMovieFetcher) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // Language and region are inserted as given; the same region string is later used as
            // the lookup key into the providers object.
            String url = tmdb.TmdbApi.baseUrl + "/movie/" + tmdbId + "?api_key=YOUR_TMDB_API_KEY"
                    + "&language=" + language + "&append_to_response=credits,images,videos,watch/providers"
                    + "&region=" + region;

            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            Request request = builder.build();
            Response response = client.newCall(request).execute();

            // A non-2xx status, for example an unknown movie id, returns null without parsing.
            if (!response.isSuccessful()) return null;
            ResponseBody responseBody = response.body();
            String responseStr = responseBody != null ? responseBody.string() : null;
            if (responseStr == null) return null;

            JSONObject json = new JSONObject(responseStr);

            // 출연진 추출 (상위 10명)
            JSONObject credits = json.optJSONObject("credits");
            // A response without credits or cast leaves castList empty instead of failing.
            JSONArray castArray = credits != null ? credits.optJSONArray("cast") : null;
            ArrayList<TmdbCast> castList = new ArrayList();
            if (castArray != null) {
                // Cast entries are taken in response order, capped at ten: 25 entries give 10, and
                // 4 give 4.
                int limit = Math.min(castArray.length(), 10);
                for (int i = 0; i < limit; i++) {
                    // getJSONObject throws if an entry is not an object, and the whole result then
                    // becomes null.
                    JSONObject castObj = castArray.getJSONObject(i);
                    castList.add(new TmdbCast(
                        castObj.optString("name"),
                        castObj.optString("character"),
                        castObj.optString("profile_path")
                    ));
                }
            }

            // OTT 정보 추출 (선택한 지역 기준)
            JSONObject watchProviders = json.optJSONObject("watch/providers");
            // Providers are keyed by region code, so region must match a key exactly. An unknown
            // region gives an empty OTT list, not an error.
            JSONObject regionProviders = watchProviders != null 
                ? watchProviders.optJSONObject(region) 
                : null;
            // Only the "flatrate" array is read, and each provider contributes its provider_name,
            // or "" if that key is missing.
            JSONArray flatrate = regionProviders != null ? regionProviders.optJSONArray("flatrate") : null;
            ArrayList<String> ottList = new ArrayList();
            if (flatrate != null) {
                int len = flatrate.length();
                for (int i = 0; i < len; i++) {
                    JSONObject provider = flatrate.getJSONObject(i);
                    ottList.add(provider.optString("provider_name"));
                }
            }

            // id is required via getInt, so a response without it ends in null. vote_average
            // defaults to 0.0, and missing string fields default to "".
            return new TmdbMovieDetails(
                json.getInt("id"),
                json.optString("title"),
                json.optString("overview"),
                json.optString("poster_path"),
                json.optString("backdrop_path"),
                json.optDouble("vote_average", 0.0),
                json.optString("release_date"),
                GenreParser.parseGenres(json.optJSONArray("genres")),
                castList,
                ottList
            );

        } catch (Exception e) {
            // Every failure, from the network to JSON shape, collapses to null.
            return null;
        }
    }
}
