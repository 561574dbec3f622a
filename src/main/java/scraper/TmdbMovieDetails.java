/*
 * Immutable value type for the detail view of one movie: id and text fields, the vote average, the
 * release date, and lists for genres, cast and providers. Equality, hashing and printing cover all
 * ten fields in declaration order. The lists take part through their own equals, hashCode and
 * toString.
 */
package scraper;

import java.util.ArrayList;
import java.util.List;

public final class TmdbMovieDetails {
    public final int tmdbId;
    public final java.lang.String title;
    public final java.lang.String overview;
    public final java.lang.String posterPath;
    public final java.lang.String backdropPath;
    public final double voteAverage;
    public final java.lang.String releaseDate;
    /**
     * The three lists are raw List fields, so their element types are not checked at compile time.
     */
    public final List genres;
    public final List cast;
    public final List providers;

    /**
     * The lists are stored as passed in, not copied, so later changes made through other
     * references to them show up here.
     */
    public TmdbMovieDetails(int tmdbId, java.lang.String title, java.lang.String overview, java.lang.String posterPath, java.lang.String backdropPath, double voteAverage, java.lang.String releaseDate, List genres, ArrayList cast, ArrayList providers) {
        this.tmdbId = tmdbId;
        this.title = title;
        this.overview = overview;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.voteAverage = voteAverage;
        this.releaseDate = releaseDate;
        this.genres = genres;
        this.cast = cast;
        this.providers = providers;
    }

    /**
     * List fields compare element by element and in order, as List.equals does, so the same items
     * in another order are unequal.
     */
    @Override
    public final boolean equals(java.lang.Object obj) {
        if (TmdbMovieDetails.this == obj) {
            return true;
        }
        if (!(obj instanceof TmdbMovieDetails)) {
            return false;
        }
        TmdbMovieDetails details = (TmdbMovieDetails) obj;
        if (this.tmdbId != details.tmdbId) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.title, details.title)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.overview, details.overview)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.posterPath, details.posterPath)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.backdropPath, details.backdropPath)) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Double.hashCode below.
        if (java.lang.Double.compare(this.voteAverage, details.voteAverage) != 0) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.releaseDate, details.releaseDate)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.genres, details.genres)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.cast, details.cast)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.providers, details.providers)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCombine = (Integer.hashCode(this.tmdbId) * 31 + this.title.hashCode()) * 31;
        java.lang.String overview = this.overview;
        int withOverview = (hashCombine + (overview == null ? 0 : overview.hashCode())) * 31;
        java.lang.String posterPath = this.posterPath;
        int withPosterPath = (withOverview + (posterPath == null ? 0 : posterPath.hashCode())) * 31;
        java.lang.String backdropPath = this.backdropPath;
        int withBackdropPath = (withPosterPath + (backdropPath == null ? 0 : backdropPath.hashCode())) * 31;
        // voteAverage enters through Double.hashCode, which is derived from the value's bit
        // pattern.
        int withVoteAverage = (java.lang.Double.hashCode(this.voteAverage) + withBackdropPath) * 31;
        java.lang.String releaseDate = this.releaseDate;
        int withReleaseDate = (withVoteAverage + (releaseDate != null ? releaseDate.hashCode() : 0)) * 31;
        // Each list is hashed with its own hashCode, so reordering a list changes the result.
        int withGenres = (this.genres.hashCode() + withReleaseDate) * 31;
        int withCast = (this.cast.hashCode() + withGenres) * 31;
        return this.providers.hashCode() + withCast;
    }

    /**
     * Lists print through their own toString; for an ArrayList that is bracketed, comma-separated
     * elements.
     */
    @Override
    public final java.lang.String toString() {
        return "TmdbMovieDetails(tmdbId=" + this.tmdbId + ", title=" + this.title + ", overview=" + this.overview + ", posterPath=" + this.posterPath + ", backdropPath=" + this.backdropPath + ", voteAverage=" + this.voteAverage + ", releaseDate=" + this.releaseDate + ", genres=" + this.genres + ", cast=" + this.cast + ", providers=" + this.providers + ")";
    }
}
