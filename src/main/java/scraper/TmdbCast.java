package scraper;

/**
 * Value type whose equality covers all three fields. Because it is Serializable, changing its
 * fields changes its serialized form.
 */
public final class TmdbCast implements java.io.Serializable {
    public final java.lang.String name;
    public final java.lang.String character;
    public final java.lang.String profilePath;

    public TmdbCast(java.lang.String name, java.lang.String character, java.lang.String profilePath) {
        // name and character go through the check with their names. profilePath is not checked and
        // may be null.
        x2.j_2.S(name, "name");
        x2.j_2.S(character, "character");
        this.name = name;
        this.character = character;
        this.profilePath = profilePath;
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (TmdbCast.this == obj) {
            return true;
        }
        if (!(obj instanceof TmdbCast)) {
            return false;
        }
        TmdbCast cast = (TmdbCast) obj;
        if (!x2.j_2.i(this.name, cast.name)) {
            return false;
        }
        if (!x2.j_2.i(this.character, cast.character)) {
            return false;
        }
        if (!x2.j_2.i(this.profilePath, cast.profilePath)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are combined as h * 31 + field, in the order name, character, profilePath. A null
        // profilePath adds 0.
        int hashCombine = androidx.fragment.app.q_2.e(this.character, this.name.hashCode() * 31, 31);
        java.lang.String str = this.profilePath;
        return hashCombine + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final java.lang.String toString() {
        return androidx.fragment.app.q_2.o(new java.lang.StringBuilder("TmdbCast(name=").append(this.name).append(", character=").append(this.character).append(", profilePath="), this.profilePath, ")");
    }
}
