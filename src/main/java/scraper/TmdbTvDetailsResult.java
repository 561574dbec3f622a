/*
 * Holds full TMDB TV show details, from basic metadata and counts through the genre, cast,
 * provider and season lists, as a value object. equals and hashCode cover all thirteen fields in
 * the same order, and the list fields are compared element by element through List.equals.
 */
package scraper;

import java.util.ArrayList;
import java.util.List;

/**
 * Full TV show details from TMDB.
 */
public final class TmdbTvDetailsResult {
    public final int tmdbId;
    public final String name;
    public final String overview;
    public final String posterPath;
    public final String backdropPath;
    public final double voteAverage;
    public final String firstAirDate;
    /**
     * The season and episode counts are stored separately from the seasons list. Nothing here
     * checks that they agree, and equals compares the counts and the list on their own.
     */
    public final int numberOfSeasons;
    public final int numberOfEpisodes;
    /**
     * Raw List fields. Their element types are not fixed by this class, so equality depends on the
     * elements' own equals.
     */
    public final List genres;
    public final List cast;
    public final List providers;
    public final List seasons;

    /**
     * genres is accepted as any List while cast, providers and seasons must be ArrayList. All four
     * references are stored without copying, so later changes made by the caller show through
     * here.
     */
    public TmdbTvDetailsResult(int tmdbId, String name, String overview, String posterPath,
                               String backdropPath, double voteAverage, String firstAirDate,
                               int numberOfSeasons, int numberOfEpisodes, List genres,
                               ArrayList cast, ArrayList providers, ArrayList seasons) {
        this.tmdbId = tmdbId;
        this.name = name;
        this.overview = overview;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.voteAverage = voteAverage;
        this.firstAirDate = firstAirDate;
        this.numberOfSeasons = numberOfSeasons;
        this.numberOfEpisodes = numberOfEpisodes;
        this.genres = genres;
        this.cast = cast;
        this.providers = providers;
        this.seasons = seasons;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TmdbTvDetailsResult)) {
            return false;
        }
        TmdbTvDetailsResult rhs = (TmdbTvDetailsResult) other;
        int rhsTmdbId = rhs.tmdbId;
        if (this.tmdbId != rhsTmdbId) {
            // tmdbId is checked first as the cheapest way to exit early. The remaining comparisons
            // follow the field declaration order.
            return false;
        }
        // areEqual treats null == null as equal, which covers the nullable overview, poster,
        // backdrop and air-date strings.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, rhs.name)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.overview, rhs.overview)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.posterPath, rhs.posterPath)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backdropPath, rhs.backdropPath)) {
            return false;
        }
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which stays
        // consistent with Double.hashCode.
        if (Double.compare(this.voteAverage, rhs.voteAverage) != 0) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.firstAirDate, rhs.firstAirDate)) {
            return false;
        }
        // Counts are plain int comparisons, so a show with 3 seasons and one with 4 are unequal
        // even if their seasons lists are equal.
        if (this.numberOfSeasons != rhs.numberOfSeasons) {
            return false;
        }
        if (this.numberOfEpisodes != rhs.numberOfEpisodes) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.genres, rhs.genres)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.cast, rhs.cast)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.providers, rhs.providers)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.seasons, rhs.seasons)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 chain. For tmdbId 7 it starts at 217, and each following
        // field's hash is added before the next multiply.
        int idHash = Integer.hashCode(this.tmdbId) * 31;
        // name is hashed without a null check, so it must be non-null. overview, posterPath,
        // backdropPath and firstAirDate each contribute 0 when null.
        int nameHash = (idHash + this.name.hashCode()) * 31;
        String overviewStr = this.overview;
        int overviewHash = ((nameHash
                + (overviewStr == null ? 0 : overviewStr.hashCode())) * 31);
        String posterStr = this.posterPath;
        int posterHash = (overviewHash
                + (posterStr == null ? 0 : posterStr.hashCode())) * 31;
        String backdropStr = this.backdropPath;
        int backdropHash = (posterHash
                + (backdropStr == null ? 0 : backdropStr.hashCode())) * 31;
        int voteHash = (Double.hashCode(this.voteAverage) + backdropHash) * 31;
        String airDateStr = this.firstAirDate;
        int airDateHash = (voteHash
                + (airDateStr != null ? airDateStr.hashCode() : 0)) * 31;
        int numSeasonsHash = (Integer.hashCode(this.numberOfSeasons) + airDateHash) * 31;
        int numEpisodesHash = (Integer.hashCode(this.numberOfEpisodes) + numSeasonsHash) * 31;
        // The four lists are dereferenced directly, so genres, cast, providers and seasons must be
        // non-null for hashCode.
        int genresHash = (this.genres.hashCode() + numEpisodesHash) * 31;
        int castHash = (this.cast.hashCode() + genresHash) * 31;
        int providersHash = (this.providers.hashCode() + castHash) * 31;
        // seasons is added last without a final multiply. Keep this order in step with equals when
        // changing fields.
        return this.seasons.hashCode() + providersHash;
    }

    @Override
    public final String toString() {
        return "TmdbTvDetailsResult(tmdbId=" + this.tmdbId + ", name=" + this.name + ", overview=" + this.overview + ", posterPath=" + this.posterPath + ", backdropPath=" + this.backdropPath + ", voteAverage=" + this.voteAverage + ", firstAirDate=" + this.firstAirDate + ", numberOfSeasons=" + this.numberOfSeasons + ", numberOfEpisodes=" + this.numberOfEpisodes + ", genres=" + this.genres + ", cast=" + this.cast + ", providers=" + this.providers + ", seasons=" + this.seasons + ")";
    }
}
