package app.home;

import androidx.activity.OnBackPressedCallback;

/**
 * Back while search results are shown: puts the home rows staged in pendingAdapter back.
 * Disabled until a search starts (BranchLambda kind 0 enables it; attachAdapter disables it).
 */
public final class SearchBackCallback extends OnBackPressedCallback {
    public final MainBrowseFragment fragment;

    public SearchBackCallback(MainBrowseFragment fragment) {
        super(false);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        MainBrowseFragment.attachAdapter(fragment);
    }
}
