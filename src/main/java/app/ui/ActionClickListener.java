/*
 * Handles clicks for two unrelated views, chosen by kind: selecting an episode row in an
 * EpisodeAdapter, or submitting the text of a search dialog. The three Object fields are untyped
 * slots whose types depend on kind. onClick casts them back before use, so a constructor call
 * whose arguments do not match kind fails with a ClassCastException only when the view is clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.example.tvapp.MainActivity;
import com.example.tvapp.model.Episode;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 means an episode row click (adapter, holder, Episode); any other value means a search
     * submit (EditText, callback, Dialog).
     */
    public final int kind;
    public final Object holderOrAdapter;
    public final Object holder;
    public final Object item;

    public ActionClickListener(Object holderOrAdapter, Object holder, Object item, int kind) {
        this.kind = kind;
        this.holderOrAdapter = holderOrAdapter;
        this.holder = holder;
        this.item = item;
    }

    public final void onClick(View view) {
        int kind = this.kind;
        Object item = this.item;
        Object holder = this.holder;
        Object holderOrAdapter = this.holderOrAdapter;
        switch (kind) {
            case 0: {
                EpisodeAdapter episodeAdapter = (EpisodeAdapter) holderOrAdapter;
                EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
                Episode episode = (Episode) item;
                Intrinsics.checkNotNullParameter(episodeAdapter, "this$0");
                Intrinsics.checkNotNullParameter(episodeHolder, "$holder");
                Intrinsics.checkNotNullParameter(episode, "$episode");
                // The old selection is kept so that both the old and the new rows can be redrawn
                // with the "selection" payload. A negative value means nothing was selected yet,
                // so only the new row is notified.
                int previousSelection = episodeAdapter.selectedPosition;
                episodeAdapter.selectedPosition = episodeHolder.getAdapterPosition();
                if (previousSelection >= 0) {
                    episodeAdapter.notifyItemChanged(previousSelection, "selection");
                }
                episodeAdapter.notifyItemChanged(episodeAdapter.selectedPosition, "selection");
                // Playback is requested only after both redraws have been queued.
                episodeAdapter.onPlay.invoke(episode);
                return;
            }
            default: {
                EditText editText = (EditText) holderOrAdapter;
                Function1 onSearch = (Function1) holder;
                Dialog dialog = (Dialog) item;
                Intrinsics.checkNotNullParameter(editText, "$editText");
                Intrinsics.checkNotNullParameter(onSearch, "$onSearch");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Surrounding whitespace is dropped, so "  news " searches for "news" and an
                // all-blank entry becomes empty.
                String query = StringsKt.trim((CharSequence) editText.getText().toString()).toString();
                // An empty query leaves the dialog open and calls nothing.
                if (query.length() > 0) {
                    onSearch.invoke(query);
                    dialog.dismiss();
                    return;
                }
                return;
            }
        }
    }
}
