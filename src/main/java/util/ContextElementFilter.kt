package util

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement

/** Returns the context element if it has the filtered type, else null. */
class ContextElementFilter(
    @JvmField val kind: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    companion object {
        @JvmField
        val JOB = ContextElementFilter(0)

        @JvmField
        val THREAD_CONTEXT_ELEMENT = ContextElementFilter(1)
    }

    override fun invoke(o: Any?): Any? {
        // A non-null input that is not a CoroutineContext.Element throws; null returns null.
        val element = o as CoroutineContext.Element?
        return when (kind) {
            // A kind of 0 keeps only a Job; any other kind keeps only a ThreadContextElement.
            0 -> element as? Job
            else -> element as? ThreadContextElement<*>
        }
    }
}
