/*
 * Immutable value type with the same five episode fields as TmdbEpisode, compared, hashed and
 * printed the same way. It is a separate type, so an instance of one is never equal to an instance
 * of the other.
 */
package scraper;

public final class TmdbEpisodeFull {
    public final int episodeNumber;
    public final java.lang.String name;
    public final java.lang.String overview;
    public final java.lang.String stillPath;
    public final java.lang.String airDate;

    /**
     * Stores each argument as given; no argument is checked for null.
     */
    public TmdbEpisodeFull(int episodeNumber, java.lang.String name, java.lang.String overview, java.lang.String stillPath, java.lang.String airDate) {
        this.episodeNumber = episodeNumber;
        this.name = name;
        this.overview = overview;
        this.stillPath = stillPath;
        this.airDate = airDate;
    }

    /**
     * Equality requires the same episode number and equal name, overview, still path and air date,
     * with nulls matching nulls.
     */
    @Override
    public final boolean equals(java.lang.Object obj) {
        if (TmdbEpisodeFull.this == obj) {
            return true;
        }
        if (!(obj instanceof TmdbEpisodeFull)) {
            return false;
        }
        TmdbEpisodeFull episode = (TmdbEpisodeFull) obj;
        if (this.episodeNumber != episode.episodeNumber) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, episode.name)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.overview, episode.overview)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.stillPath, episode.stillPath)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.airDate, episode.airDate)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same hash scheme as TmdbEpisode, so objects of the two types with equal fields
        // get equal hash codes while still comparing unequal.
        int hashCombine = (Integer.hashCode(this.episodeNumber) * 31 + this.name.hashCode()) * 31;
        java.lang.String overview = this.overview;
        int withOverview = (hashCombine + (overview == null ? 0 : overview.hashCode())) * 31;
        java.lang.String stillPath = this.stillPath;
        int withStillPath = (withOverview + (stillPath == null ? 0 : stillPath.hashCode())) * 31;
        java.lang.String airDate = this.airDate;
        return withStillPath + (airDate != null ? airDate.hashCode() : 0);
    }

    /**
     * The type name at the start of the output is what tells the two episode types apart when
     * printed.
     */
    @Override
    public final java.lang.String toString() {
        return new java.lang.StringBuilder("TmdbEpisodeFull(episodeNumber=").append(this.episodeNumber).append(", name=").append(this.name).append(", overview=").append(this.overview).append(", stillPath=").append(this.stillPath).append(", airDate=").append(this.airDate).append(")").toString();
    }
}
