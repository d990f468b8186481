// Stand-in for Kotlin for Forge's FORGE_BUS, the game's event bus.
package thedarkcolour.kotlinforforge.forge

import net.minecraftforge.eventbus.api.EventBus

val FORGE_BUS = EventBus()
