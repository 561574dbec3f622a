package app.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * D-pad up/down on an episode row: moves to the neighbouring row through the adapter's scroll,
 * which focuses it once it is laid out. At either end of the list the key is left to the system.
 */
public final class EpisodeKeyListener implements View.OnKeyListener {
    public final int position;
    public final EpisodeAdapter adapter;

    public EpisodeKeyListener(int position, EpisodeAdapter episodeAdapter) {
        this.position = position;
        this.adapter = episodeAdapter;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int target;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            target = position + 1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            target = position - 1;
        } else {
            return false;
        }
        if (target < 0 || target >= adapter.getItemCount()) {
            return false;
        }
        adapter.scrollToPosition(target);
        return true;
    }
}
