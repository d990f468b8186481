// Stand-in for Brigadier's argument builders: a literal or a typed argument, its children and command.
package com.mojang.brigadier.builder

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext

class ArgumentBuilder<S>(val name: String, val type: StringArgumentType? = null) {
    val children = mutableListOf<ArgumentBuilder<S>>()
    var command: ((CommandContext<S>) -> Int)? = null

    fun then(child: ArgumentBuilder<S>) = apply { children += child }

    fun executes(command: (CommandContext<S>) -> Int) = apply { this.command = command }
}
