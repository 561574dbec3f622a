package scraper;

import s2.d0_2;

import app.core.BoardTitleInfo;
import app.core.TitleParser;

/**
 * Searches TMDB TV shows by the parsed clean title. It returns a list, y2.m_2.d or null under the
 * same conditions as the movie search, but sends no region parameter.
 */
public final class TvSearchCoroutine extends d3.i_2 implements k3.p_2 {
    public final BoardTitleInfo $parsed;
    public final String $language;
    public final boolean $includeAdult;

    public TvSearchCoroutine(BoardTitleInfo $parsed, String $language, boolean includeAdult,
                       b3.e_2 completion) {
        this.$parsed = $parsed;
        this.$language = $language;
        this.$includeAdult = includeAdult;
        super(completion);
    }

    @Override
    public final b3.e_2 create(Object value, b3.e_2 completion) {
        BoardTitleInfo parsed = this.$parsed;
        String language = this.$language;
        boolean includeAdult = this.$includeAdult;
        return new TvSearchCoroutine(parsed, language, includeAdult, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((TvSearchCoroutine) this.create((r3.z_2) scope, (b3.e_2) continuation))
                .invokeSuspend(x2.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        BoardTitleInfo parsedInfo = this.$parsed;
        c3.a_2 suspended = c3.a_2.COROUTINE_SUSPENDED;
        d0_2.D(result);
        try {
            BoardTitleInfo info = parsedInfo;
            // Only cleanTitle is sent as the query, encoded as UTF-8 so that spaces become '+'.
            String queryTitle = info.cleanTitle;
            String encodedTitle = java.net.URLEncoder.encode(queryTitle, "UTF-8");
            String url = "https://api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&query=" + encodedTitle
                    + "&language=" + this.$language + "&include_adult=" + this.$includeAdult + "&page=1";

            q3.h_2 slashDatePattern = TitleParser.slashDatePattern;
            // Exception programs never get the first_air_date_year filter, even when a year was
            // parsed. For them, the year cannot narrow the results.
            if (!info.isExceptionProgram) {
                Integer year = info.year;
                if (year != null) {
                    url = url + "&first_air_date_year=" + year;
                }
            }

            z3.z_2 client = new z3.z_2();
            z3.b0_2 request = new z3.b0_2();
            request.f(url);
            request.c();
            z3.e0_2 response = client.a(request.a()).e();
            if (!response.x()) {
                return null;
            }
            z3.g0_2 body = response.j;
            if (body == null) {
                return null;
            }
            String responseBody = body.c();
            if (responseBody == null) {
                return null;
            }
            org.json.JSONObject wrapper = new org.json.JSONObject(responseBody);
            org.json.JSONArray results = wrapper.optJSONArray("results");
            if (results == null) {
                return y2.m_2.d;
            }

            java.util.ArrayList list = new java.util.ArrayList();
            int count = results.length();
            for (int i = 0; i < count; i++) {
                org.json.JSONObject itemJson = results.getJSONObject(i);
                // A missing id throws here. The catch then returns null for the whole search, not
                // just for this item.
                int tmdbId = itemJson.getInt("id");

                // name, original_name and first_air_date fill the same constructor positions that
                // the movie search uses for title, original title and release date.
                String nameField = itemJson.optString("name");
                x2.j_2.R(nameField, "optString(...)");

                String originalNameField = itemJson.optString("original_name");
                x2.j_2.R(originalNameField, "optString(...)");

                String posterPath = itemJson.optString("poster_path");
                String backdropPath = itemJson.optString("backdrop_path");
                String overview = itemJson.optString("overview");
                double voteAverage = itemJson.optDouble("vote_average", 0.0d);
                String firstAirDate = itemJson.optString("first_air_date");
                String originalLanguage = itemJson.optString("original_language");

                // Only the first origin country is kept, and an absent or empty array leaves it
                // null.
                org.json.JSONArray originCountryArray = itemJson.optJSONArray("origin_country");
                String originCountry = null;
                if (originCountryArray != null) {
                    originCountry = originCountryArray.length() > 0
                            ? originCountryArray.getString(0) : null;
                }

                list.add(new TmdbSearchResult(tmdbId, nameField, originalNameField,
                        posterPath, backdropPath, overview, voteAverage,
                        firstAirDate, originalLanguage, originCountry));
            }

            list.size();
            return list;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
