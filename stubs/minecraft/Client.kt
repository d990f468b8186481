// Stand-in for the Minecraft client: the game, whose clipboard KeyboardListener sets.
package net.minecraft.client

object Minecraft {
    var clipboard = ""
    fun func_71410_x() = this
}

class KeyboardListener(private val game: Minecraft) {
    fun func_197960_a(text: String) {
        game.clipboard = text
    }
}
