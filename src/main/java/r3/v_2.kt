package r3

import kotlin.jvm.internal.Lambda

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
        // A non-null input that is not a b3.h_2 throws; null returns null.
        val element = o as b3.h_2?
        return when (d) {
            // A d of 0 keeps only x_2; any other d keeps only u0_2.
            0 -> element as? x_2
            else -> element as? u0_2
        }
    }
}
