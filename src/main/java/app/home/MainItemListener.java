/*
 * Handles clicks and focus changes on the home browse screen for MainBrowseFragment. A click opens
 * details for a Movie, opens settings for a SettingsItem, or asks for confirmation before clearing
 * cached episode data for a CacheItem. Selecting a Movie near the end of a home row launches a
 * coroutine that loads that row's next page, using the fragment's page and category maps keyed by
 * row position.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.ui.GenericDialogClickListener;

import com.example.tvapp.DetailsActivity;
import com.example.tvapp.SettingsActivity;
import com.example.tvapp.model.Movie;

import java.io.Serializable;

import kotlin.Pair;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainItemListener implements OnItemViewClickedListener, OnItemViewSelectedListener {
    public final MainBrowseFragment owner;

    public MainItemListener(MainBrowseFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClicked(@org.jetbrains.annotations.Nullable Presenter.ViewHolder itemViewHolder,
                                  @org.jetbrains.annotations.Nullable Object item,
                                  @org.jetbrains.annotations.Nullable RowPresenter.ViewHolder rowViewHolder,
                                  @org.jetbrains.annotations.Nullable Row row) {
        androidx.fragment.app.Fragment fragment = this.owner;

        // The movie travels as a Serializable extra under the key "movie", so Movie must implement
        // Serializable or this cast throws.
        if (item instanceof Movie) {
            Intent intent = new Intent(fragment.getActivity(), DetailsActivity.class);
            intent.putExtra("movie", (Serializable) item);
            fragment.startActivity(intent);
        } else if (item instanceof SettingsItem) {
            Intent intent = new Intent(fragment.getActivity(), SettingsActivity.class);
            fragment.startActivity(intent);
        } else if (item instanceof CacheItem) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
            builder.setTitle("에피소드 캐시 삭제");
            builder.setMessage("드라마/예능/애니 에피소드 정보를 삭제하시겠습니까?\n\n삭제 항목:\n- 드라마/예능/애니 에피소드 정보\n\n보존 항목:\n- 영화 정보");
            builder.setPositiveButton("삭제", new GenericDialogClickListener(1, fragment));
            // A null listener lets the negative button just dismiss the dialog.
            builder.setNegativeButton("취소", null);
            builder.show();
        }
    }

    @Override
    public final void onItemSelected(@org.jetbrains.annotations.Nullable Presenter.ViewHolder itemViewHolder,
                                   @org.jetbrains.annotations.Nullable Object item,
                                   @org.jetbrains.annotations.Nullable RowPresenter.ViewHolder rowViewHolder,
                                   @org.jetbrains.annotations.Nullable Row row) {
        ListRow listRow = row instanceof ListRow ? (ListRow) row : null;
        MainBrowseFragment fragment = this.owner;
        int rowIndex;
        ArrayObjectAdapter adapter;

        if (listRow != null && (item instanceof Movie)) {
            // 스크롤 끝에서 다음 페이지 자동 로드
            ObjectAdapter objectAdapter = listRow.getAdapter();
            adapter = objectAdapter instanceof ArrayObjectAdapter ? (ArrayObjectAdapter) objectAdapter : null;
            // rowIndex is the row's position among the home rows (pendingAdapter), the key into pageByRow
            // and categoryByRow. The search results row is not one of them, so it never pages.
            rowIndex = fragment.pendingAdapter != null ? fragment.pendingAdapter.indexOf(listRow) : -1;
            // With 20 items, indexes 15 to 19 qualify because 20 - 5 = 15; a row of five items or
            // fewer qualifies on every item, since the bound drops to zero or below.
            if (adapter != null && rowIndex >= 0 && adapter.indexOf(item) >= adapter.size() - 5) { // 마지막 5개 항목에서 로드
                Integer currentPage = (Integer) fragment.pageByRow.get(rowIndex);
                // A row with no recorded page is taken to be on page 1, so the request asks for
                // page 2.
                int nextPage = (currentPage != null ? currentPage : 1) + 1;
                String category = (String) fragment.categoryByRow.get(rowIndex);
                // Rows without a category cannot be paged and are skipped.
                if (category != null) {
                    Pair rowInfo = new Pair(rowIndex, nextPage);
                    // The task runs in the fragment's lifecycle scope, so it is cancelled when
                    // that lifecycle is destroyed.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LoadMorePageTask(fragment, category, nextPage, rowIndex, rowInfo).invoke(scope, continuation));
                }
            }
        }
    }
}
