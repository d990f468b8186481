// Stand-in for Brigadier's string argument: one word, or a phrase in double quotes.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.context.CommandContext

class StringArgumentType {
    /** The value at the start of [input] and how many characters it takes. */
    fun parse(input: String): Pair<String, Int> {
        if (!input.startsWith('"')) {
            return input.substringBefore(' ').let { it to it.length }
        }
        // Unlike Brigadier, backslash escapes are not read inside quotes.
        val end = input.indexOf('"', 1)
        require(end > 0) { "Unclosed quoted string: $input" }
        return input.substring(1, end) to end + 1
    }

    companion object {
        fun string() = StringArgumentType()
        fun getString(context: CommandContext<*>, name: String) = context.arguments[name] as String
    }
}
