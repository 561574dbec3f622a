/*
 * Runs one of two behaviors picked by kind. Kind 0 decides, only once, whether the current video
 * should move to a fallback player activity. Every other kind calls prepare and then play on the
 * activity's player, and skips each call when the player is null.
 */
package app.home;

import androidx.media3.common.Player;

import app.core.PlaybackFallback;
import com.example.tvapp.ui.PlaybackActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class PlaybackRunnable implements Runnable {
    public final int kind;
    public final PlaybackActivity activity;

    public PlaybackRunnable(PlaybackActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        PlaybackActivity activity;
        switch (this.kind) {
            default:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Player player = activity.player;
                if (player != null) {
                    player.prepare();
                }

                player = activity.player;
                if (player != null) {
                    player.play();
                }
                break;
            case 1:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                player = activity.player;
                if (player != null) {
                    player.prepare();
                }

                player = activity.player;
                if (player != null) {
                    player.play();
                }
                break;
            case 0:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Runs only if the video URL was not saved and no fallback has begun; setting
                // fallbackStarted below stops later runs from repeating the handoff.
                if (!activity.videoUrlSaved && !activity.fallbackStarted) {
                    String videoUrl = activity.getIntent().getStringExtra("VideoUrl");
                    // A null VideoUrl becomes an empty string, which does not end with .mp4 and so
                    // also leads to the fallback. Lowercasing makes CLIP.MP4 count as .mp4.
                    String lowerUrl = (videoUrl == null ? "" : videoUrl).toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerUrl, "toLowerCase(...)");
                    // Non-MP4 streams are handed over to the fallback player
                    if (!lowerUrl.endsWith(".mp4")) {
                        // fallbackStarted is set before the URL check, so even when no URL is
                        // found the handoff is not tried again.
                        activity.fallbackStarted = true;
                        String url = activity.getIntent().getStringExtra("OriginalUrl");
                        if (url == null || url.length() == 0) {
                            url = activity.getIntent().getStringExtra("VideoUrl");
                        }

                        // OriginalUrl is preferred over VideoUrl. The fallback opens at the
                        // player's current position, or at 0 ms without a player, and this
                        // activity then finishes.
                        if (url != null && url.length() != 0) {
                            String episodeId = activity.videoId;
                            player = activity.player;
                            PlaybackFallback.openFallbackActivity(activity, url, episodeId,
                                    player != null ? player.getCurrentPosition() : 0L);
                            activity.finish();
                        }
                    }
                }
                break;
        }
    }
}
