// Stand-in for Minecraft's command helpers and the source of a command, the player who sent it.
package net.minecraft.command

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.ArgumentBuilder
import net.minecraft.entity.player.PlayerEntity

object Commands {
    fun func_197057_a(name: String) = ArgumentBuilder<CommandSource>(name)
    fun func_197056_a(name: String, type: StringArgumentType) = ArgumentBuilder<CommandSource>(name, type)
}

class CommandSource(private val player: PlayerEntity) {
    fun func_197022_f(): Any = player
}
