/*
 * Loads a TV show's details from TMDB in one request and flattens them into TmdbTvDetailsResult,
 * or null on failure. append_to_response adds aggregate credits, images, videos and watch
 * providers to the same JSON. The code takes the first ten cast members with each person's first
 * character, flat-rate provider names for the chosen region, genres through GenreParser and a
 * summary of every season listed. The request runs blocking inside invokeSuspend, and any
 * exception turns into null.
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
 * suspend () -> TmdbTvDetailsResult?
 * 
 * TMDB API 호출로 TV 쇼 상세 정보 통합 가져오기 (기본 정보 + 출연진 + OTT)
 * 선택한 지역(region) 기준으로 OTT 정보 조회
 */
public final class TvShowFetcher extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super TmdbTvDetailsResult>, Object> {
    public final int tmdbId;
    public final String language;
    public final String region;

    public TvShowFetcher(int tmdbId, String language, String region, Continuation continuation) {
        super(2, continuation);
        this.tmdbId = tmdbId;
        this.language = language;
        this.region = region;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies the captured id, language and region so the fresh instance repeats the same
        // request.
        return new TvShowFetcher(this.tmdbId, this.language, this.region, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super TmdbTvDetailsResult> continuation) {
        return ((TvShowFetcher) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // Language and region are inserted as given; region also serves as the key into the
            // providers object.
            String url = tmdb.TmdbApi.baseUrl + "/tv/" + tmdbId + "?api_key=YOUR_TMDB_API_KEY"
                    + "&language=" + language + "&append_to_response=aggregate_credits,images,videos,watch/providers"
                    + "&region=" + region;

            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            Request request = builder.build();
            Response response = client.newCall(request).execute();

            // A non-2xx status returns null before the body is read.
            if (!response.isSuccessful()) return null;
            ResponseBody responseBody = response.body();
            String responseStr = responseBody != null ? responseBody.string() : null;
            if (responseStr == null) return null;

            JSONObject json = new JSONObject(responseStr);

            // 출연진 추출 (상위 10명)
            JSONObject aggregateCredits = json.optJSONObject("aggregate_credits");
            // aggregate_credits lists a person's characters in a roles array rather than a single
            // character field, hence the extra lookup below.
            JSONArray castArray = aggregateCredits != null ? aggregateCredits.optJSONArray("cast") : null;
            ArrayList<TmdbCast> castList = new ArrayList();
            if (castArray != null) {
                // Capped at ten in response order: 30 cast entries give 10, and 3 give 3.
                int limit = Math.min(castArray.length(), 10);
                for (int i = 0; i < limit; i++) {
                    JSONObject castObj = castArray.getJSONObject(i);
                    JSONArray roles = castObj.optJSONArray("roles");
                    // Only the first role counts: roles [{"character":"A"},{"character":"B"}]
                    // gives "A". A missing or empty roles array gives "".
                    JSONObject firstRole = roles != null ? roles.optJSONObject(0) : null;
                    String character = firstRole != null ? firstRole.optString("character") : null;
                    if (character == null) character = "";
                    castList.add(new TmdbCast(
                        castObj.optString("name"),
                        character,
                        castObj.optString("profile_path")
                    ));
                }
            }

            // OTT 정보 추출 (선택한 지역 기준)
            JSONObject watchProviders = json.optJSONObject("watch/providers");
            // Providers are keyed by region code; an unmatched region leaves the OTT list empty.
            JSONObject regionProviders = watchProviders != null 
                ? watchProviders.optJSONObject(region) 
                : null;
            // Only "flatrate" providers become OTT names; an absent region entry or array leaves
            // ottList empty.
            JSONArray flatrate = regionProviders != null ? regionProviders.optJSONArray("flatrate") : null;
            ArrayList<String> ottList = new ArrayList();
            if (flatrate != null) {
                int len = flatrate.length();
                for (int i = 0; i < len; i++) {
                    JSONObject provider = flatrate.getJSONObject(i);
                    // A provider without provider_name adds "" rather than being skipped.
                    ottList.add(provider.optString("provider_name"));
                }
            }

            // 시즌 정보 추출
            JSONArray seasonsArray = json.optJSONArray("seasons");
            // Every entry of "seasons" is kept in response order; a missing array gives an empty
            // list.
            ArrayList<SeasonSummary> seasonsList = new ArrayList();
            if (seasonsArray != null) {
                int len = seasonsArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject season = seasonsArray.getJSONObject(i);
                    // season_number is required: getInt throws if it is absent and the whole
                    // result becomes null. episode_count defaults to 0, and the name and poster
                    // default to "".
                    seasonsList.add(new SeasonSummary(
                        season.getInt("season_number"),
                        season.optInt("episode_count", 0),
                        season.optString("name"),
                        season.optString("poster_path")
                    ));
                }
            }

            // id is required. The season and episode totals default to 0, and the title comes from
            // "name" and the date from "first_air_date".
            return new TmdbTvDetailsResult(
                json.getInt("id"),
                json.optString("name"),
                json.optString("overview"),
                json.optString("poster_path"),
                json.optString("backdrop_path"),
                json.optDouble("vote_average", 0.0),
                json.optString("first_air_date"),
                json.optInt("number_of_seasons", 0),
                json.optInt("number_of_episodes", 0),
                GenreParser.parseGenres(json.optJSONArray("genres")),
                castList,
                ottList,
                seasonsList
            );

        } catch (Exception e) {
            // Any exception, including a missing required key, is swallowed and reported as null.
            return null;
        }
    }
}
