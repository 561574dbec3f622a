/*
 * Holds one TMDB match for a parsed board title as an immutable value. equals, hashCode and
 * toString all cover the same ten fields in the same order, so two results are equal only when
 * every field matches, including matchScore and parsedInfo.
 */
package scraper;

import app.core.BoardTitleInfo;

/**
 * Result of matching a parsed title to TMDB.
 */
public final class TmdbMatchResult {
    public final int tmdbId;
    public final String title;
    public final String posterPath;
    public final String backdropPath;
    public final String overview;
    public final double voteAverage;
    public final String originalLanguage;
    public final String originCountry;
    /**
     * A score attached to the match. Because it is part of equals, the same TMDB entry with two
     * different scores gives two unequal results.
     */
    public final int matchScore;
    /**
     * The parsed title this match was made for. It is compared with its own equals and is
     * dereferenced in hashCode, so it must be non-null.
     */
    public final BoardTitleInfo parsedInfo;

    public TmdbMatchResult(int tmdbId, String title, String posterPath, String backdropPath,
                           String overview, double voteAverage, String originalLanguage,
                           String originCountry, int matchScore, BoardTitleInfo parsedInfo) {
        this.tmdbId = tmdbId;
        this.title = title;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.overview = overview;
        this.voteAverage = voteAverage;
        this.originalLanguage = originalLanguage;
        this.originCountry = originCountry;
        this.matchScore = matchScore;
        this.parsedInfo = parsedInfo;
    }

    @Override
    public final boolean equals(Object other) {
        // The identity check returns early before the field comparisons. tmdbId is compared first
        // because it is the cheapest field to compare.
        if (this == other) {
            return true;
        }
        if (!(other instanceof TmdbMatchResult)) {
            return false;
        }
        TmdbMatchResult rhs = (TmdbMatchResult) other;
        int rhsTmdbId = rhs.tmdbId;
        if (this.tmdbId != rhsTmdbId) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal and otherwise uses equals, so nullable
        // string fields compare safely.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, rhs.title)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.posterPath, rhs.posterPath)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backdropPath, rhs.backdropPath)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.overview, rhs.overview)) {
            return false;
        }
        // Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, which keeps equals
        // consistent with Double.hashCode below.
        if (Double.compare(this.voteAverage, rhs.voteAverage) != 0) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.originalLanguage, rhs.originalLanguage)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.originCountry, rhs.originCountry)) {
            return false;
        }
        if (this.matchScore != rhs.matchScore) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.parsedInfo, rhs.parsedInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31. With tmdbId 5 the chain
        // starts at 5 * 31 = 155, and the title hash is added to that before the next multiply.
        int idHash = Integer.hashCode(this.tmdbId) * 31;
        // title is hashed without a null check, unlike the nullable strings after it, which
        // contribute 0 when null.
        int titleHash = (idHash + this.title.hashCode()) * 31;
        String posterPathStr = this.posterPath;
        int posterHash = ((titleHash + (posterPathStr == null ? 0 : posterPathStr.hashCode())) * 31);
        String backdropPathStr = this.backdropPath;
        int backdropHash = (posterHash
                + (backdropPathStr == null ? 0 : backdropPathStr.hashCode())) * 31;
        String overviewStr = this.overview;
        int overviewHash = (backdropHash
                + (overviewStr == null ? 0 : overviewStr.hashCode())) * 31;
        int voteHash = (Double.hashCode(this.voteAverage) + overviewHash) * 31;
        String languageStr = this.originalLanguage;
        int languageHash = (voteHash
                + (languageStr == null ? 0 : languageStr.hashCode())) * 31;
        String countryStr = this.originCountry;
        int countryHash = (languageHash
                + (countryStr != null ? countryStr.hashCode() : 0)) * 31;
        int scoreHash = (Integer.hashCode(this.matchScore) + countryHash) * 31;
        // parsedInfo is added last without a final multiply, so the field order here must stay in
        // step with equals if fields are added.
        return this.parsedInfo.hashCode() + scoreHash;
    }

    @Override
    public final String toString() {
        return "TmdbMatchResult(tmdbId=" + this.tmdbId + ", title=" + this.title + ", posterPath=" + this.posterPath + ", backdropPath=" + this.backdropPath + ", overview=" + this.overview + ", voteAverage=" + this.voteAverage + ", originalLanguage=" + this.originalLanguage + ", originCountry=" + this.originCountry + ", matchScore=" + this.matchScore + ", parsedInfo=" + this.parsedInfo + ")";
    }
}
