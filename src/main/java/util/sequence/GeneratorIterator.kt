package util.sequence

class GeneratorIterator<T : Any>(private val generator: GeneratorSequence<T>) : Iterator<T> {
    private var nextValue: T? = null
    // -2: initial value not computed yet, -1: next value not computed yet, 0: exhausted, 1: value ready
    private var state = -2

    private fun advance() {
        // The first call seeds from c() and each later call passes the previous value to b(). A
        // null result ends the sequence for good.
        nextValue = if (state == -2) generator.c() else generator.b(nextValue!!)
        state = if (nextValue == null) 0 else 1
    }

    override fun next(): T {
        if (state < 0) advance()
        if (state == 0) throw NoSuchElementException()
        val result = nextValue as T
        // Reset so the next call computes a fresh value, while repeated hasNext() calls don't
        // advance.
        state = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (state < 0) advance()
        return state == 1
    }
}
