package t3

class d_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    kotlin.jvm.internal.i_2(arity, owner, name, signature, flags), (Long, k_2) -> k_2 {

    override fun invoke(id: Long, prev: k_2): k_2 {
        // prev.h must be set, or !! throws; the new segment takes id, links to prev and reuses its
        // channel.
        val channel = prev.h!!
        return k_2(id, prev, channel, 0)
    }

    companion object {
        @JvmField
        val d = d_2(
            2,
            e_2::class.java,
            "createSegment",
            "createSegment(JLkotlinx/coroutines/channels/ChannelSegment;)Lkotlinx/coroutines/channels/ChannelSegment;",
            1
        )
    }
}
