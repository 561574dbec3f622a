package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.tvapp.R;

/**
 * Holder of one episode_item row of EpisodeAdapter: the still, the episode name, the air date and
 * the frame that carries the focus/selection border.
 */
public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnailImage;
    public final TextView titleText;
    public final TextView airDateText;
    public final View focusFrame;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
        this.thumbnailImage = itemView.findViewById(R.id.episode_thumbnail);
        this.titleText = itemView.findViewById(R.id.episode_title);
        this.airDateText = itemView.findViewById(R.id.episode_air_date);
        this.focusFrame = itemView.findViewById(R.id.episode_focus_frame);
    }
}
