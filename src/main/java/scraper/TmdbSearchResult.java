/*
 * Immutable value type for one matched search result, filled by both the movie and TV fetchers. It
 * holds the id, localized and original title, image paths, overview, vote average, a date,
 * original language and the first origin country. Equality, hashing and printing cover all ten
 * fields in declaration order.
 */
package scraper;

public final class TmdbSearchResult {
    public final int tmdbId;
    public final java.lang.String title;
    public final java.lang.String originalTitle;
    public final java.lang.String posterPath;
    public final java.lang.String backdropPath;
    public final java.lang.String overview;
    public final double voteAverage;
    /**
     * Holds first_air_date for TV results and release_date for movie results.
     */
    public final java.lang.String firstAirDate;
    public final java.lang.String originalLanguage;
    /**
     * The first entry of origin_country, or null when that list is missing or empty.
     */
    public final java.lang.String originCountry;

    /**
     * Stores each argument as given, without checks or copies.
     */
    public TmdbSearchResult(int tmdbId, java.lang.String title, java.lang.String originalTitle, java.lang.String posterPath, java.lang.String backdropPath, java.lang.String overview, double voteAverage, java.lang.String firstAirDate, java.lang.String originalLanguage, java.lang.String originCountry) {
        this.tmdbId = tmdbId;
        this.title = title;
        this.originalTitle = originalTitle;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.overview = overview;
        this.voteAverage = voteAverage;
        this.firstAirDate = firstAirDate;
        this.originalLanguage = originalLanguage;
        this.originCountry = originCountry;
    }

    /**
     * Equal only when all ten fields match. Strings compare by content with null equal to null,
     * and voteAverage compares with Double.compare, so NaN equals NaN.
     */
    @Override
    public final boolean equals(java.lang.Object obj) {
        if (TmdbSearchResult.this == obj) {
            return true;
        }
        if (!(obj instanceof TmdbSearchResult)) {
            return false;
        }
        TmdbSearchResult result = (TmdbSearchResult) obj;
        if (this.tmdbId != result.tmdbId) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, result.title)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.originalTitle, result.originalTitle)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.posterPath, result.posterPath)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backdropPath, result.backdropPath)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.overview, result.overview)) {
            return false;
        }
        if (java.lang.Double.compare(this.voteAverage, result.voteAverage) != 0) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.firstAirDate, result.firstAirDate)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.originalLanguage, result.originalLanguage)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.originCountry, result.originCountry)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashing starts from the id and folds in each later field with multiplier 31; a null
        // optional field contributes 0.
        int withTmdbId = Integer.hashCode(this.tmdbId) * 31;
        int withTitle = (withTmdbId + this.title.hashCode()) * 31;
        int withOriginalTitle = (withTitle + this.originalTitle.hashCode()) * 31;
        java.lang.String posterPath = this.posterPath;
        int withPosterPath = (withOriginalTitle + (posterPath == null ? 0 : posterPath.hashCode())) * 31;
        java.lang.String backdropPath = this.backdropPath;
        int withBackdropPath = (withPosterPath + (backdropPath == null ? 0 : backdropPath.hashCode())) * 31;
        java.lang.String overview = this.overview;
        int withOverview = (withBackdropPath + (overview == null ? 0 : overview.hashCode())) * 31;
        // Double.hashCode folds the value's 64-bit pattern into an int, so 0.0 and -0.0 hash
        // differently, consistent with equals above.
        int withVoteAverage = (java.lang.Double.hashCode(this.voteAverage) + withOverview) * 31;
        java.lang.String firstAirDate = this.firstAirDate;
        int withFirstAirDate = (withVoteAverage + (firstAirDate == null ? 0 : firstAirDate.hashCode())) * 31;
        java.lang.String originalLanguage = this.originalLanguage;
        int withOriginalLanguage = (withFirstAirDate + (originalLanguage == null ? 0 : originalLanguage.hashCode())) * 31;
        java.lang.String originCountry = this.originCountry;
        return withOriginalLanguage + (originCountry != null ? originCountry.hashCode() : 0);
    }

    /**
     * Prints the fields in declaration order, and the overview is included in full however long it
     * is.
     */
    @Override
    public final java.lang.String toString() {
        return new java.lang.StringBuilder("TmdbSearchResult(tmdbId=").append(this.tmdbId).append(", title=").append(this.title).append(", originalTitle=").append(this.originalTitle).append(", posterPath=").append(this.posterPath).append(", backdropPath=").append(this.backdropPath).append(", overview=").append(this.overview).append(", voteAverage=").append(this.voteAverage).append(", firstAirDate=").append(this.firstAirDate).append(", originalLanguage=").append(this.originalLanguage).append(", originCountry=").append(this.originCountry).append(")").toString();
    }
}
