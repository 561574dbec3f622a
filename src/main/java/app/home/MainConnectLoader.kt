/*
 * Connects to the server at startup, then installs the browse adapter. A cached pendingAdapter is
 * reattached as is; otherwise a fresh adapter is built and HomeRowsLoader fills it.
 */
package app.home

import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.lifecycle.lifecycleScope
import app.ui.AppStartupCoroutine
import com.example.tvapp.TvApplication
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class MainConnectLoader(private val fragment: MainBrowseFragment) {
    suspend fun load() {
        val app = fragment.requireActivity().application as TvApplication
        // Waits at most 15 seconds for initialization. On timeout the result is null and only a
        // toast is shown, and setup below still proceeds.
        val connected = withTimeoutOrNull(15000L) {
            AppStartupCoroutine(app).initialize()
        }
        if (connected == null) {
            Toast.makeText(
                fragment.requireContext(),
                "서버 연결에 실패했습니다. 잠시 후 다시 시도해주세요.",
                Toast.LENGTH_LONG
            ).show()
        }
        // A cached adapter already holds the home rows, so it is reattached, dataLoaded is cleared
        // and the back callback is disabled instead of fetching again.
        val cachedAdapter = fragment.pendingAdapter
        if (cachedAdapter != null) {
            fragment.rowsAdapter = cachedAdapter
            fragment.adapter = cachedAdapter
            fragment.dataLoaded = false
            fragment.searchBackCallback.isEnabled = false
            fragment.title = "NETFLIX"
        } else {
            // The new presenter has shadows off and uses CategoryHeaderPresenter for row headers.
            val presenter = ListRowPresenter()
            presenter.shadowEnabled = false
            presenter.headerPresenter = CategoryHeaderPresenter()
            val adapter = ArrayObjectAdapter(presenter)
            val moviePresenter = MoviePresenter()
            fragment.rowsAdapter = adapter
            fragment.adapter = adapter
            // Storing the adapter as pendingAdapter lets the next load take the cached branch
            // above.
            fragment.pendingAdapter = adapter
            fragment.lifecycleScope.launch { HomeRowsLoader(fragment, adapter, moviePresenter).load(this) }
        }
    }
}
