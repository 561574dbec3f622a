/*
 * Immutable value type for one cast entry: a performer name, the character played and an optional
 * profile image path. It has field-by-field equality and supports Java serialization.
 */
package scraper;

public final class TmdbCast implements java.io.Serializable {
    public final java.lang.String name;
    public final java.lang.String character;
    public final java.lang.String profilePath;

    /**
     * Rejects a null name or character at construction; profilePath may be null.
     */
    public TmdbCast(java.lang.String name, java.lang.String character, java.lang.String profilePath) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(character, "character");
        this.name = name;
        this.character = character;
        this.profilePath = profilePath;
    }

    /**
     * Compares all three fields by content, treating two null profile paths as equal.
     */
    @Override
    public final boolean equals(java.lang.Object obj) {
        if (TmdbCast.this == obj) {
            return true;
        }
        if (!(obj instanceof TmdbCast)) {
            return false;
        }
        TmdbCast cast = (TmdbCast) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, cast.name)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.character, cast.character)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.profilePath, cast.profilePath)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the field hashes with multiplier 31, and a null profilePath adds 0. For name A
        // and character B with no path, the hash is (65 × 31 + 66) × 31 = 64511.
        int hashCombine = (this.name.hashCode() * 31 + this.character.hashCode()) * 31;
        java.lang.String profilePath = this.profilePath;
        return hashCombine + (profilePath == null ? 0 : profilePath.hashCode());
    }

    @Override
    public final java.lang.String toString() {
        return new java.lang.StringBuilder("TmdbCast(name=").append(this.name).append(", character=").append(this.character).append(", profilePath=").append(this.profilePath).append(")").toString();
    }
}
