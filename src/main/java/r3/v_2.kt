package r3

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement

/** Returns the context element if it has the filtered type, else null. */
class v_2(
    @JvmField val d: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    companion object {
        @JvmField
        val e = v_2(0)

        @JvmField
        val f = v_2(1)
    }

    override fun invoke(o: Any?): Any? {
        // A non-null input that is not a CoroutineContext.Element throws; null returns null.
        val element = o as CoroutineContext.Element?
        return when (d) {
            // A d of 0 keeps only a Job; any other d keeps only a ThreadContextElement.
            0 -> element as? Job
            else -> element as? ThreadContextElement<*>
        }
    }
}
