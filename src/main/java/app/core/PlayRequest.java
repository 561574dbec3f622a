/*
 * Immutable value holder describing one playback request started from a details screen: the
 * context, stream URL, episode id, resume position and an optional original URL. The three
 * constructors all lead into one that uses a bit mask to fall back to default arguments. The
 * subtitle, referer and title fields are always null for objects built by these constructors.
 * equals, hashCode and toString all cover the same eight fields, so two requests are equal only
 * when every field matches.
 */
package app.core;

import android.content.Context;

import com.example.tvapp.DetailsActivity;

public final class PlayRequest {

    public final Context context;
    public final long savedPosition;

    /**
     * Always null for objects built by the constructors shown here, and the same holds for
     * refererUrl and title.
     */
    public final String subtitleUrl;

    public final String refererUrl;

    public final String title;

    public final String episodeId;

    public final String url;

    public final String originalUrl;

    public PlayRequest(DetailsActivity context, String url, String episodeId, long savedPosition) {
        // Mask 32 sets only the originalUrl bit, so this form stores a null originalUrl and keeps
        // url, episodeId and savedPosition as given.
        this(context, url, episodeId, savedPosition, null, 32);
    }

    public PlayRequest(DetailsActivity context, String url, String episodeId, long savedPosition, String originalUrl) {
        // Mask 0 keeps every argument as passed, so a null originalUrl is stored as null.
        this(context, url, episodeId, savedPosition, originalUrl, 0);
    }

    // mask bits mark arguments that fall back to their defaults
    public PlayRequest(DetailsActivity context, String url, String episodeId, long savedPosition, String originalUrl, int mask) {
        // Bit 4 replaces episodeId with an empty string, bit 8 forces the position to 0 and bit 32
        // forces originalUrl to null; other bits have no effect. Example: mask 40 (8 + 32) keeps
        // episodeId but stores position 0 and a null originalUrl.
        if ((mask & 4) != 0) {
            episodeId = "";
        }
        long position = (mask & 8) != 0 ? 0L : savedPosition;
        String original = (mask & 32) != 0 ? null : originalUrl;
        this.context = context;
        this.url = url;
        this.episodeId = episodeId;
        this.savedPosition = position;
        this.subtitleUrl = null;
        this.originalUrl = original;
        this.refererUrl = null;
        this.title = null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlayRequest)) {
            return false;
        }
        PlayRequest playRequest = (PlayRequest) other;
        // Each field takes part: the longs are compared by value, and every reference field uses
        // null-aware equality, including context through its own equals.
        return java.util.Objects.equals(this.context, playRequest.context) && java.util.Objects.equals(this.url, playRequest.url) && java.util.Objects.equals(this.episodeId, playRequest.episodeId) && this.savedPosition == playRequest.savedPosition && java.util.Objects.equals(this.subtitleUrl, playRequest.subtitleUrl) && java.util.Objects.equals(this.originalUrl, playRequest.originalUrl) && java.util.Objects.equals(this.refererUrl, playRequest.refererUrl) && java.util.Objects.equals(this.title, playRequest.title);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, using the multiplier 31 at each step; a
        // null subtitleUrl, originalUrl, refererUrl or title adds 0 at its step.
        int baseHash = (Long.hashCode(this.savedPosition) + (((this.context.hashCode() * 31 + this.url.hashCode()) * 31 + this.episodeId.hashCode()) * 31)) * 31;
        String subtitleUrl = this.subtitleUrl;
        int subtitleHash = (baseHash + (subtitleUrl == null ? 0 : subtitleUrl.hashCode())) * 31;
        String originalUrl = this.originalUrl;
        int originalHash = (subtitleHash + (originalUrl == null ? 0 : originalUrl.hashCode())) * 31;
        String refererUrl = this.refererUrl;
        int refererHash = (originalHash + (refererUrl == null ? 0 : refererUrl.hashCode())) * 31;
        String title = this.title;
        return refererHash + (title != null ? title.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PlayRequest(context=");
        sb.append(this.context);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(", episodeId=");
        sb.append(this.episodeId);
        sb.append(", savedPosition=");
        sb.append(this.savedPosition);
        sb.append(", subtitleUrl=");
        sb.append(this.subtitleUrl);
        sb.append(", originalUrl=");
        sb.append(this.originalUrl);
        sb.append(", refererUrl=");
        sb.append(this.refererUrl);
        sb.append(", title=");
        sb.append(this.title);
        return sb.append(")").toString();
    }
}
