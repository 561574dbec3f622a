/*
 * Holds one TMDB season with its number, name and episode list as an immutable value. equals and
 * hashCode compare all three fields, and the episode list is compared element by element through
 * List.equals.
 */
package scraper;

import java.util.ArrayList;
import java.util.List;

/**
 * A fully-detailed season, including its episode list.
 */
public final class TmdbSeasonDetailsFull {
    public final int seasonNumber;
    public final String name;
    /**
     * The constructor keeps the caller's list reference, so later changes to that list also change
     * this object's equality and hash.
     */
    public final List episodes;

    public TmdbSeasonDetailsFull(int seasonNumber, String name, ArrayList episodes) {
        this.seasonNumber = seasonNumber;
        this.name = name;
        this.episodes = episodes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TmdbSeasonDetailsFull)) {
            return false;
        }
        TmdbSeasonDetailsFull rhs = (TmdbSeasonDetailsFull) other;
        int rhsSeasonNumber = rhs.seasonNumber;
        if (this.seasonNumber != rhsSeasonNumber) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, rhs.name)) {
            return false;
        }
        // areEqual falls back to List.equals, so two seasons match only if their episodes are
        // equal and in the same order.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.episodes, rhs.episodes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int seasonHash = Integer.hashCode(this.seasonNumber) * 31;
        // name and episodes are dereferenced without null checks, so both must be non-null for
        // hashCode to work.
        int nameHash = (seasonHash + this.name.hashCode()) * 31;
        return this.episodes.hashCode() + nameHash;
    }

    @Override
    public final String toString() {
        return "TmdbSeasonDetailsFull(seasonNumber=" + this.seasonNumber + ", name=" + this.name + ", episodes=" + this.episodes + ")";
    }
}
