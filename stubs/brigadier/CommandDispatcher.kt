// Stand-in for Brigadier's command dispatcher: a tree of literals and arguments, parsed from the root.
package com.mojang.brigadier

import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.context.CommandContext

class CommandDispatcher<S> {
    private val root = ArgumentBuilder<S>("")

    /** A literal of a registered name merges into it. */
    fun register(command: ArgumentBuilder<S>) = merge(root, command)

    private fun merge(parent: ArgumentBuilder<S>, node: ArgumentBuilder<S>) {
        val same = parent.children.find { it.type == null && node.type == null && it.name == node.name }
            ?: return run { parent.children += node }
        node.command?.let { same.command = it }
        node.children.forEach { merge(same, it) }
    }

    /** Parses [input], literals before arguments, and runs the last node's command. */
    fun execute(input: String, source: S): Int {
        val arguments = HashMap<String, Any>()
        var node = root
        var rest = input
        while (rest.isNotEmpty()) {
            val word = rest.substringBefore(' ')
            node = node.children.find { it.type == null && it.name == word }
                ?: node.children.find { it.type != null } ?: throw IllegalArgumentException("Unknown command at: $rest")
            val parsed = node.type?.parse(rest)?.also { arguments[node.name] = it.first }
            rest = rest.substring(parsed?.second ?: word.length).removePrefix(" ")
        }
        // Unknown or incomplete input throws IllegalArgumentException here, where Brigadier throws
        // CommandSyntaxException.
        return node.command?.invoke(CommandContext(source, arguments)) ?: throw IllegalArgumentException("Incomplete command: $input")
    }
}
