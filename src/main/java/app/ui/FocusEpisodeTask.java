package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted by EpisodeAdapter.scrollToPosition: gives focus to the row at the position once the
 * scroll has brought it on screen. Nothing happens if the row is not laid out.
 */
public final class FocusEpisodeTask implements Runnable {
    public final int position;
    public final RecyclerView recyclerView;

    public FocusEpisodeTask(int position, RecyclerView recyclerView) {
        this.position = position;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
