// Example client playing the host (a Minecraft client with Kotlin for Forge): it lists the mods it is given,
// loads the mod, posts its events and runs the chat commands typed on standard input.
package client

import com.mojang.brigadier.CommandDispatcher
import io.github.dormelia.GiveMeTheModlist
import net.minecraft.client.Minecraft
import net.minecraft.command.CommandSource
import net.minecraft.entity.player.PlayerEntity
import net.minecraftforge.event.RegisterCommandsEvent
import net.minecraftforge.fml.ModList
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent
import net.minecraftforge.fml.loading.moddiscovery.ModInfo
import thedarkcolour.kotlinforforge.KotlinModLoadingContext
import thedarkcolour.kotlinforforge.forge.FORGE_BUS
import java.nio.file.Path

/** Lists [mods], each "id,name,version,file", beside minecraft and forge, loads the mod and posts its events. */
fun load(mods: List<String>): CommandDispatcher<CommandSource> {
    ModList.get().mods.apply {
        clear()
        add(ModInfo("minecraft", "Minecraft", "1.16.5", Path.of("minecraft.jar")))
        add(ModInfo("forge", "Forge", "36.2.0", Path.of("forge.jar")))
        mods.map { it.split(",", limit = 4) }.forEach { (id, name, version, file) -> add(ModInfo(id, name, version, Path.of(file))) }
    }
    GiveMeTheModlist // the host constructs the @Mod object
    KotlinModLoadingContext.get().getKEventBus().post(FMLClientSetupEvent())
    return CommandDispatcher<CommandSource>().also { FORGE_BUS.post(RegisterCommandsEvent(it)) }
}

fun main(args: Array<String>) {
    val dispatcher = load(args.toList())
    val player = PlayerEntity()
    generateSequence(::readLine).forEach { line ->
        val clipboard = Minecraft.clipboard
        try {
            dispatcher.execute(line.removePrefix("/"), CommandSource(player))
        } catch (exception: IllegalArgumentException) {
            println(exception.message)
        }
        player.chat.forEach { println("Chat: $it") }
        player.chat.clear()
        if (Minecraft.clipboard != clipboard) println("Clipboard:\n" + Minecraft.clipboard)
    }
}
