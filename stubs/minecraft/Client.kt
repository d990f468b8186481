// Stand-in for the Minecraft client: runs tasks at once; KeyboardListener sets its clipboard.
package net.minecraft.client

object Minecraft {
    var clipboard = ""
    fun func_71410_x() = this
    /**
     * Minecraft queues calls from other threads.
     */
    fun execute(task: Runnable) = task.run()
}

class KeyboardListener(private val game: Minecraft) {
    fun func_197960_a(text: String) {
        game.clipboard = text
    }
}
