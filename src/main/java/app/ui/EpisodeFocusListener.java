/*
 * Updates an episode row's look and the adapter's focus tracking whenever the row gains or loses
 * focus. On gaining focus it also tells the adapter's optional focus and select callbacks which
 * position and episode are now focused.
 */
package app.ui;

import android.view.View;

import com.example.tvapp.R;
import com.example.tvapp.model.Episode;
import kotlin.jvm.internal.Intrinsics;

public final class EpisodeFocusListener implements View.OnFocusChangeListener {
    public final EpisodeAdapter adapter;
    public final Episode episode;
    public final EpisodeViewHolder holder;
    /**
     * Position captured when the listener was built; it is passed to the callbacks and stored as
     * focusedPosition.
     */
    public final int position;

    public EpisodeFocusListener(EpisodeAdapter adapter, int position, EpisodeViewHolder holder, Episode episode) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.episode = episode;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        EpisodeAdapter episodeAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(episodeAdapter, "this$0");
        EpisodeViewHolder episodeHolder = this.holder;
        Intrinsics.checkNotNullParameter(episodeHolder, "$holder");
        Episode currentEpisode = this.episode;
        Intrinsics.checkNotNullParameter(currentEpisode, "$episode");
        int previousFocus = episodeAdapter.focusedPosition;
        int currentPosition = this.position;
        // -1 marks that no row holds focus.
        episodeAdapter.focusedPosition = hasFocus ? currentPosition : -1;
        View itemView = episodeHolder.itemView;
        if (hasFocus) {
            // Raising translation Z and bringing the view to the front keep the row, enlarged by
            // 8%, drawn above its neighbours rather than under them.
            view.setTranslationZ(10.0f);
            view.bringToFront();
            view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(150).start();
            itemView.setBackgroundResource(R.drawable.focues_border);
            kotlin.jvm.functions.Function1 onItemFocus = episodeAdapter.onItemFocus;
            if (onItemFocus != null) {
                onItemFocus.invoke(Integer.valueOf(currentPosition));
            }
            kotlin.jvm.functions.Function1 onSelect = episodeAdapter.onSelect;
            if (onSelect != null) {
                onSelect.invoke(currentEpisode);
            }
        } else {
            view.setTranslationZ(0.0f);
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
            // Keep the border on the selected episode even after it loses focus
            if (currentPosition != episodeAdapter.selectedPosition) {
                itemView.setBackground(null);
            }
        }
        // Redraws the previously focused row with the "focus" payload. If row 2 loses focus first,
        // previousFocus is 2 and hasFocus is false, so row 2 is notified; when row 5 then gains
        // focus, previousFocus is -1 and nothing more is sent. If row 5 gains focus before row 2
        // loses it, previousFocus 2 differs from 5, so row 2 is notified.
        if (previousFocus >= 0 && (previousFocus != currentPosition || !hasFocus)) {
            episodeAdapter.notifyItemChanged(previousFocus, "focus");
        }
    }
}
