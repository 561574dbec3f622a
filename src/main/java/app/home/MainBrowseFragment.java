/*
 * Runs the home browse screen. It styles the Leanback browse fragment, wires the search, item and
 * back listeners, and starts loading rows in a coroutine run by MainConnectLoader. An adapter
 * placed in pendingAdapter is installed by attachAdapter. onResume compares two preference flags,
 * SiteScraper.baseUrl and a one-shot cache_cleared flag with the values seen last time. On any
 * difference it drops all adapters and paging state and loads again.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedDispatcher;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.lifecycle.LifecycleOwner;

import app.ui.SearchClickListener;
import kotlin.Pair;
import kotlin.collections.EmptyList;
import scraper.SiteScraper;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import util.AppPreferences;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class MainBrowseFragment extends BrowseSupportFragment {
    public boolean dataLoaded;

    public final void loadRows() {
        // The coroutine uses the fragment's lifecycleScope, so it is cancelled when the fragment
        // is destroyed rather than when only its view is.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new MainConnectLoader(this).load(continuation));
    }

    /**
     * Installs the adapter staged in pendingAdapter and does nothing when none is staged. It also
     * resets dataLoaded and disables searchBackCallback.
     */
    public static final void attachAdapter(MainBrowseFragment fragment) {
        ArrayObjectAdapter pending = fragment.pendingAdapter;
        if (pending != null) {
            fragment.rowsAdapter = pending;
            fragment.setAdapter(pending);
            fragment.dataLoaded = false;
            fragment.searchBackCallback.setEnabled(false);
            // The title is set back to the same value that onViewCreated sets.
            fragment.setTitle("NETFLIX");
        }

    }

    public final int pageSize = 30;
    public final LinkedHashMap pageByRow = new LinkedHashMap<>();
    public final LinkedHashMap categoryByRow = new LinkedHashMap<>();

    @Override
    public void onResume() {
        super.onResume();
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        // Both flags default to false when never written; together they form the Pair compared
        // against lastSettings.
        Boolean showHotUpdate = AppPreferences.defaultPreferences(context).getBoolean("show_hot_update", false);
        Context popularContext = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(popularContext, "requireContext(...)");
        Boolean showPopular = AppPreferences.defaultPreferences(popularContext).getBoolean("show_popular", false);
        Pair newSettings = new Pair(showHotUpdate, showPopular);

        String currentBaseUrl = SiteScraper.baseUrl;

        Context cacheContext = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(cacheContext, "requireContext(...)");
        boolean cacheCleared = AppPreferences.defaultPreferences(cacheContext).getBoolean("cache_cleared", false);
        // The flag is reset at once so that one cache clear causes exactly one reload.
        if (cacheCleared) {
            AppPreferences.defaultPreferences(cacheContext).edit().putBoolean("cache_cleared", false).apply();
        }

        // needsReload starts true, and lastSettings and lastBaseUrl start null, so the first
        // resume always reloads and records the baseline values.
        boolean shouldReload = this.needsReload
                || !Intrinsics.areEqual(this.lastSettings, newSettings)
                || !Intrinsics.areEqual(this.lastBaseUrl, currentBaseUrl)
                || cacheCleared;
        if (shouldReload) {
            this.lastSettings = newSettings;
            this.lastBaseUrl = currentBaseUrl;
            this.needsReload = false;
            // All staged and shown rows and the paging maps are dropped before loadRows, so
            // nothing from the previous load mixes with the new one.
            this.pendingAdapter = null;
            this.rowsAdapter = null;
            this.setAdapter(null);
            this.pendingItems.clear();
            this.pageByRow.clear();
            this.categoryByRow.clear();
            this.loadRows();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.setTitle("NETFLIX");
        this.setHeadersState(HEADERS_ENABLED);
        this.setHeadersTransitionOnBackEnabled(true);
        Resources resources = this.getResources();
        this.setSearchAffordanceColor(resources.getColor(android.R.color.holo_red_dark, null));
        View rootView = this.getView();
        if (rootView != null) {
            // DarkBackgroundTask is posted, so it runs on the main thread after onViewCreated
            // returns.
            rootView.post(new DarkBackgroundTask(this));
        }

        this.setOnSearchClickedListener(new SearchClickListener(this));
        // One MainItemListener class serves both clicks and selection changes, as two separate
        // instances.
        this.setOnItemViewClickedListener(new MainItemListener(this));
        this.setOnItemViewSelectedListener(new MainItemListener(this));
        this.loadRows();
        OnBackPressedDispatcher dispatcher = this.requireActivity().getOnBackPressedDispatcher();
        LifecycleOwner owner = this.getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(owner, "getViewLifecycleOwner(...)");
        // Tying the back callback to the view lifecycle owner removes it when the view is
        // destroyed, so a recreated view does not stack callbacks.
        dispatcher.addCallback(owner, this.searchBackCallback);
    }

    public boolean needsReload = true;
    public Pair lastSettings;
    public String lastBaseUrl;
    public ArrayObjectAdapter pendingAdapter;
    public ArrayObjectAdapter rowsAdapter;
    public final LinkedHashSet loadingPages = new LinkedHashSet<>();
    public final LinkedHashMap pendingItems = new LinkedHashMap<>();
    public final SearchBackCallback searchBackCallback = new SearchBackCallback(this);
    public List hotUpdateMovies = EmptyList.INSTANCE;
}
