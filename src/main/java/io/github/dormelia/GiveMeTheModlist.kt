/*
 * Entry object for the mod. Its init hooks a client-setup listener on the mod event bus and a
 * command-registration listener on the Forge bus. Client setup fills RetrieveModlist's mod cache
 * on a background thread, and command registration adds the modlist commands that read that cache.
 */
package io.github.dormelia

import io.github.dormelia.commands.RetrieveModlist

import net.minecraftforge.event.RegisterCommandsEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent

import org.apache.commons.lang3.StringUtils
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

import thedarkcolour.kotlinforforge.KotlinModLoadingContext
import thedarkcolour.kotlinforforge.forge.FORGE_BUS

@Mod(GiveMeTheModlist.MOD_ID)
object GiveMeTheModlist {
    // Directly reference a log4j logger.
    private val LOGGER: Logger = LogManager.getLogger(StringUtils.capitalize(MOD_ID))
    private lateinit var thread: Thread
    const val MOD_ID = "gmtm"

    init {
        KotlinModLoadingContext.get().getKEventBus().addListener(this::onClientSetup)
        FORGE_BUS.addListener(this::onCommandRegistering)
    }

    private fun onClientSetup(event: FMLClientSetupEvent) {
        // Collects mod information asynchronously.
        LOGGER.info("Loading data from loaded mods")
        thread = Thread {
            RetrieveModlist.collectMods()
            LOGGER.info("Done loading")
        }
        // As a daemon, the thread does not keep the JVM alive if lookups are still running at
        // shutdown.
        thread.isDaemon = true
        thread.start()
    }

    @SubscribeEvent
    fun onCommandRegistering(event: RegisterCommandsEvent) {
        LOGGER.log(Level.INFO, "Registering commands.")
        RetrieveModlist.register(event.dispatcher)
    }
}
