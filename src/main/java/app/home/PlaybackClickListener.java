/*
 * Handles clicks for three actions, chosen by kind, where target and argument mean different
 * things in each case. Kind 1 steps the PlaybackActivity's playback speed, kind 0 toggles
 * subtitles on the ExoPlayer, and any other kind opens DetailsActivity for a Movie from a card's
 * ViewHolder. Each case casts its target and argument, so a constructor call must pass the types
 * its kind expects.
 */
package app.home;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.Presenter;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelector;

import com.example.tvapp.DetailsActivity;
import com.example.tvapp.model.Movie;
import com.example.tvapp.ui.PlaybackActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PlaybackClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public PlaybackClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View v) {
        int currentIndex;
        switch (this.kind) {
            default: {
                Presenter.ViewHolder holder = (Presenter.ViewHolder)this.target;
                Movie movie = (Movie)this.argument;
                Intrinsics.checkNotNullParameter(holder, "$viewHolder");
                Intrinsics.checkNotNullParameter(movie, "$movie");
                // The intent starts from the card view's context and carries the Movie under the
                // key movie, which the receiving screen has to read under that same key.
                Intent intent = new Intent(holder.view.getContext(), DetailsActivity.class);
                intent.putExtra("movie", movie);
                holder.view.getContext().startActivity(intent);
                break;
            }
            case 1: {
                PlaybackActivity activity = (PlaybackActivity)this.target;
                Player player = (ExoPlayer)this.argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(player, "$exoPlayer");
                currentIndex = activity.speedIndex;
                // The index wraps: with four speeds and speedIndex 3, the next index is (3 + 1) %
                // 4 = 0, back to the first speed. The list must not be empty, or the modulo
                // divides by zero.
                activity.speedIndex = (currentIndex + 1) % activity.playbackSpeeds.size();
                float newSpeed = activity.playbackSpeeds.get(activity.speedIndex);
                player.setPlaybackParameters(new PlaybackParameters(newSpeed));
                // The toast shows the float as Java prints it, so 1.5 reads 1.5x and 1.0 reads
                // 1.0x, followed by the Korean label.
                Toast.makeText(activity, newSpeed + "x 속도", Toast.LENGTH_SHORT).show();
                break;
            }
            case 0: {
                PlaybackActivity activity = (PlaybackActivity)this.target;
                ExoPlayer exoPlayer = (ExoPlayer)this.argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(exoPlayer, "$exoPlayer");
                // subtitlesOn is toggled even when the selector is not a DefaultTrackSelector. In
                // that case the tracks stay as they are and no toast is shown.
                activity.subtitlesOn = !activity.subtitlesOn;

                DefaultTrackSelector selector;
                // Only a DefaultTrackSelector exposes the parameter builder used below; any other
                // selector yields null here.
                TrackSelector trackSelector = exoPlayer.getTrackSelector();
                if (trackSelector instanceof DefaultTrackSelector) {
                    selector = (DefaultTrackSelector)trackSelector;
                } else {
                    selector = null;
                }
                if (selector != null) {
                    // subtitlesOn true enables text tracks and false disables them, so subtitlesOn acts
                    // as the subtitle switch.
                    selector.setParameters(selector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !activity.subtitlesOn));
                    // The toast names the state after the toggle.
                    Toast.makeText(activity, activity.subtitlesOn ? "자막 켜짐" : "자막 꺼짐", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
