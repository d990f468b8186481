// Stand-in for Kotlin for Forge's loading context, which hands the mod its mod event bus.
package thedarkcolour.kotlinforforge

import net.minecraftforge.eventbus.api.EventBus

object KotlinModLoadingContext {
    private val bus = EventBus()
    fun get() = this
    fun getKEventBus() = bus
}
