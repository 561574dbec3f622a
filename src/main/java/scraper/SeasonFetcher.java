/*
 * Fetches one TV season's episodes from the TMDB API as a suspend lambda yielding
 * TmdbSeasonDetailsFull or null. The request runs blocking inside invokeSuspend. The JSON
 * "episodes" array is mapped in order to TmdbEpisodeFull objects. A non-2xx status, a missing body
 * or any exception, including a parse error, ends in null rather than a thrown error.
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

/**
 * suspend () -> TmdbSeasonDetailsFull?
 * 
 * 개별 시즌의 모든 에피소드 정보 가져오기
 */
public final class SeasonFetcher extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super TmdbSeasonDetailsFull>, Object> {
    public final int tvId;
    public final int seasonNumber;
    public final String language;

    public SeasonFetcher(int tvId, int seasonNumber, String language, Continuation continuation) {
        super(2, continuation);
        this.tvId = tvId;
        this.seasonNumber = seasonNumber;
        this.language = language;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies all three captured request values so each run targets the same season.
        return new SeasonFetcher(this.tvId, this.seasonNumber, this.language, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super TmdbSeasonDetailsFull> continuation) {
        return ((SeasonFetcher) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // For tvId 1399 and season 2 this requests baseUrl + "/tv/1399/season/2?..." with the
            // language code appended exactly as given.
            String url = tmdb.TmdbApi.baseUrl + "/tv/" + tvId + "/season/" + seasonNumber
                    + "?api_key=YOUR_TMDB_API_KEY&language=" + language;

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
            // A missing "episodes" key leaves the list empty, and a season object is still
            // returned.
            JSONArray episodes = json.optJSONArray("episodes");
            ArrayList<TmdbEpisodeFull> episodeList = new ArrayList();
            if (episodes != null) {
                int len = episodes.length();
                for (int i = 0; i < len; i++) {
                    JSONObject episode = episodes.getJSONObject(i);
                    // episode_number is required: getInt throws when it is absent or not numeric,
                    // and the catch then discards the whole season. The string fields fall back to
                    // "" when their key is missing.
                    episodeList.add(new TmdbEpisodeFull(
                        episode.getInt("episode_number"),
                        episode.optString("name"),
                        episode.optString("overview"),
                        episode.optString("still_path"),
                        episode.optString("air_date")
                    ));
                }
            }

            // The season number is echoed from the request, not read from the response.
            return new TmdbSeasonDetailsFull(
                seasonNumber,
                json.optString("name"),
                episodeList
            );

        } catch (Exception e) {
            // Network, HTTP-body and JSON errors all collapse to null, so callers cannot tell them
            // apart.
            return null;
        }
    }
}
