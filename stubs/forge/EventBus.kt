// Stand-in for Forge's event bus: typed listeners, and post to hand an event on.
package net.minecraftforge.eventbus.api

annotation class SubscribeEvent

class EventBus {
    val listeners = mutableListOf<Pair<Class<*>, (Any) -> Unit>>()

    inline fun <reified T : Any> addListener(noinline listener: (T) -> Unit) {
        listeners += T::class.java to listener as (Any) -> Unit
    }

    /**
     * Unlike Forge's, this post returns no cancelled flag.
     */
    fun post(event: Any) = listeners.filter { it.first.isInstance(event) }.forEach { it.second(event) }
}
