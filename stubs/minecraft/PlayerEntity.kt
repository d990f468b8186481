// Stand-in for Minecraft's player: keeps the chat messages it is shown.
package net.minecraft.entity.player

import net.minecraft.util.text.StringTextComponent
import java.util.UUID

class PlayerEntity {
    val chat = mutableListOf<String>()
    private val id = UUID.randomUUID()

    fun func_145747_a(message: StringTextComponent, sender: UUID) {
        chat += message.text
    }

    fun func_110124_au(): UUID = id
}
