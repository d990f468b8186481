// Stand-in for Forge's RegisterCommandsEvent: carries the dispatcher that commands are registered in.
package net.minecraftforge.event

import com.mojang.brigadier.CommandDispatcher
import net.minecraft.command.CommandSource

class RegisterCommandsEvent(val dispatcher: CommandDispatcher<CommandSource>)
