package t3

import androidx.fragment.app.q_2
import androidx.fragment.app.x_2
import app.tv.util.a0_2

class b_2(
    handler: (Any?) -> Unit,
    value: Any?,
    job: b3.j_2
) : (Throwable) -> Unit {

    @JvmField
    val d: Int = 1

    @JvmField
    val f: Any? = handler

    @JvmField
    val e: Any? = value

    @JvmField
    val g: Any? = job

    override fun invoke(cause: Throwable) {
        when (d) {
            0 -> {
                if (e !== e_2.l) {
                    val callback = (f as c_2).e
                    q_2.y(g)
                    throw NullPointerException()
                }
            }
            else -> {
                // d is fixed at 1, so this branch runs; a non-null x_2 returned from calling the
                // handler with e is passed to X0 with the job.
                @Suppress("UNCHECKED_CAST")
                val callback = f as (Any?) -> Unit
                val context = g as b3.j_2
                val exception: x_2? = a0_2.g(callback, e, null)
                if (exception != null) {
                    x2.j_2.X0(context, exception)
                }
            }
        }
    }
}
