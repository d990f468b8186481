// Stand-in for Minecraft's plain chat text.
package net.minecraft.util.text

class StringTextComponent(val text: String)
