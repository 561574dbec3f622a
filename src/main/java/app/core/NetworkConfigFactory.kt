package app.core

import java.util.concurrent.TimeUnit
import z3.y_2
import z3.z_2

class NetworkConfigFactory : () -> z_2 {

    /**
     * Each call builds a new z_2; instance shares only the factory.
     */
    override fun invoke(): z_2 {
        return z_2(y_2().apply {
            r = a4.b_2.b(30L, TimeUnit.SECONDS)
            s = a4.b_2.b(60L, TimeUnit.SECONDS)
        })
    }

    companion object {
        @JvmField
        val instance = NetworkConfigFactory()
    }
}
