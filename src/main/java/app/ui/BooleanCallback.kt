/*
 * Defines a single-method callback taking a success flag, with two shared no-op instances.
 */
package app.ui

fun interface BooleanCallback {
    operator fun invoke(success: Boolean)

    companion object {
        @JvmField
        val FALSE_CALLBACK: BooleanCallback = BooleanCallback { _ -> }

        @JvmField
        val TRUE_CALLBACK: BooleanCallback = BooleanCallback { _ -> }
    }
}
