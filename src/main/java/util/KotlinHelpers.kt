package util

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Kotlin calls made from the app's Java files: null checks, the app's preferences file and
 * coroutine launches in a lifecycle scope.
 */
object KotlinHelpers {
    @JvmStatic fun areEqual(first: Any?, second: Any?): Boolean = Intrinsics.areEqual(first, second)

    @JvmStatic fun checkNotNull(value: Any?) = Intrinsics.checkNotNull(value)

    @JvmStatic fun checkNotNullExpressionValue(value: Any?, expression: String) =
        Intrinsics.checkNotNullExpressionValue(value, expression)

    @JvmStatic fun checkNotNullParameter(value: Any?, name: String) = Intrinsics.checkNotNullParameter(value, name)

    @JvmStatic fun throwUninitialized(name: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")

    /** The app keeps its switches and flags in "tvapp_prefs". */
    @JvmStatic fun defaultPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)

    @JvmStatic fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    /** Java's form of scope.launch(context) { block() }; flags is the default-argument mask. */
    @JvmStatic fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        block: suspend CoroutineScope.() -> Unit,
        @Suppress("UNUSED_PARAMETER") flags: Int
    ): Job = scope.launch(context ?: EmptyCoroutineContext, block = block)
}
