// Stand-in for Forge's ModList: the loaded mods, filled by the host.
package net.minecraftforge.fml

import net.minecraftforge.fml.loading.moddiscovery.ModInfo

object ModList {
    val mods = mutableListOf<ModInfo>()
    fun get() = this
}
