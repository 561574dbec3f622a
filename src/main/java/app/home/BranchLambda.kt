/*
 * Implements a one-argument function whose branch is picked by kind: starting a search-results
 * load on a browse fragment, formatting a collection element, appending or slicing strings,
 * resuming a continuation, vetting a mapped exception, or reporting a path to a forwarding file
 * system.
 */
package app.home

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import okio.ForwardingFileSystem
import okio.Path

/**
 * The kind selects one branch, and captured must be the type that branch casts to, or a
 * ClassCastException is thrown. Kinds 2 and 7 have no branch and fall to else.
 */
class BranchLambda(
    val kind: Int,
    val captured: Any,
) : Function1<Any?, Any?> {
    override fun invoke(argument: Any?): Any? {
        return when (kind) {
            0 -> {
                val query = argument as String
                val fragment = captured as MainBrowseFragment
                val presenter = ListRowPresenter()
                presenter.setShadowEnabled(false)
                val rowsAdapter = ArrayObjectAdapter(presenter)
                val cardAdapter = ArrayObjectAdapter(MoviePresenter())
                // Both the field and the fragment's adapter now point at the new empty rows
                // adapter, so earlier rows disappear before results arrive.
                fragment.rowsAdapter = rowsAdapter
                fragment.adapter = rowsAdapter
                fragment.dataLoaded = true
                fragment.searchBackCallback.isEnabled = true
                // The load runs in the fragment's lifecycle scope, so invoke returns Unit at once.
                fragment.lifecycleScope.launch {
                    SearchResultsLoader(query, fragment, rowsAdapter, cardAdapter).load()
                }
                Unit
            }
            1 -> {
                val collection = captured
                val element = argument
                // Identity check, so a collection holding itself prints a marker instead of
                // recursing.
                if (element === collection) "(this Collection)" else element.toString()
            }
            3 -> {
                val suffix = argument as String
                captured as String + suffix
            }
            4 -> {
                // The range is inclusive at both ends: 1..3 on "abcde" gives "bcd".
                val range = argument as IntRange
                (captured as CharSequence).substring(range)
            }
            5 -> {
                val cause = argument as Throwable
                (captured as Continuation<Unit>).resume(
                    Unit,
                )
            }
            6 -> {
                val cause = argument as Throwable
                val mapper = captured as Function1<Throwable, Throwable>
                // 메시지가 원본 예외와 맞는 복사본만 사용한다
                try {
                    val mapped = mapper.invoke(cause)
                    // A copy also passes when its message equals cause.toString(), such as
                    // "java.io.IOException: timeout" for an IOException whose message is
                    // "timeout".
                    if (cause.message == mapped.message || mapped.message == cause.toString()) mapped else null
                } catch (failure: Throwable) {
                    // A mapper that throws yields null instead of propagating.
                    null
                }
            }
            else -> {
                (captured as ForwardingFileSystem).onPathResult(
                    argument as Path,
                    "listRecursively",
                )
            }
        }
    }
}
