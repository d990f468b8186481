/*
 * Runs the mod end to end through the example client against a fake addon service on the loopback
 * address, with two small jar files in a temporary folder. Each test loads the mod and waits for
 * the background collection by reading the Gmtm logger. It then runs modlist commands and checks
 * what they copied to the clipboard or showed the player.
 */
package io.github.dormelia

import com.mojang.brigadier.CommandDispatcher
import net.minecraft.client.Minecraft
import net.minecraft.command.CommandSource
import net.minecraft.entity.player.PlayerEntity
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.Logger
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class GiveMeTheModlistTest {
    companion object {
        /**
         * Static so the one appender feeds every test instance; a blocking queue lets the
         * collecting thread add lines while the test polls them.
         */
        private val log = LinkedBlockingQueue<String>()

        init {
            (LogManager.getLogger("Gmtm") as Logger).apply {
                addAppender(object : AbstractAppender("test", null, null, true, null) {
                    override fun append(event: LogEvent) {
                        log += event.message.formattedMessage
                    }
                }.apply { start() })
                level = Level.INFO
            }
        }
    }

    @TempDir
    lateinit var dir: File
    /**
     * Lazy so the file is written only after JUnit has injected dir; doing it at construction
     * would read an uninitialised lateinit.
     */
    private val alpha by lazy { File(dir, "alpha.jar").apply { writeText("hello world\n") } }
    private val beta by lazy { File(dir, "beta.jar").apply { writeText("abc\tdef\n") } }
    private val player = PlayerEntity()

    /** Loads the mod as the host does, Beta listed before Alpha, against the service on [port]. */
    private fun load(port: Int, vararg more: String): CommandDispatcher<CommandSource> {
        // Set before every load, because the last test points its second load at a different port.
        System.setProperty("gmtm.api", "http://127.0.0.1:$port/api/v2")
        // Cleared so lines left from an earlier collection cannot end awaitCollection early.
        log.clear()
        return client.load(listOf("beta,Beta,2.0,$beta", "alpha,Alpha,1.0,$alpha") + more)
    }

    private fun awaitCollection(): List<String> {
        val lines = mutableListOf<String>()
        // Each poll waits up to 20 seconds; a timeout gives null, and the !! fails the test
        // instead of letting it hang.
        while (lines.lastOrNull() != "Done loading") lines += log.poll(20, TimeUnit.SECONDS)!!
        return lines
    }

    /**
     * Binds a free port and closes it at once, so calls to the service there most likely fail to
     * connect.
     */
    private fun nothingListening() = ServerSocket(0).use { it.localPort }

    /**
     * Returns the clipboard after the command, since modlist copies its output there; an unchanged
     * value means nothing was copied.
     */
    private fun CommandDispatcher<CommandSource>.run(command: String) =
        execute(command, CommandSource(player)).let { Minecraft.clipboard }

    @Test
    fun collectsModsAtClientSetupAndCopiesThemAsJson() {
        val service = addons.start(0, listOf("7,https://example.org/beta,$beta"))
        val dispatcher = load(service.address.port)
        assertEquals("Loading data from loaded mods", awaitCollection().first())
        // Stopped before the command, so the copied URL must come from data cached during
        // collection.
        service.stop(0)
        // Alpha comes first though Beta was listed first, minecraft and forge are left out, and
        // only beta, known to the service, gets a URL.
        assertEquals("""[{"id":"alpha","name":"Alpha","version":"1.0","url":null,"hash":2824650221},""" +
            """{"id":"beta","name":"Beta","version":"2.0","url":"https://example.org/beta","hash":455443312}]""",
            dispatcher.run("modlist"))
    }

    @Test
    fun copiesOneFormattedLinePerModWithoutUrlsWhileTheServiceIsDown() {
        // The dev entry points at the folder, not a file, so it gets no hash.
        val dispatcher = load(nothingListening(), "dev,Dev,3.0,$dir")
        awaitCollection()
        // Each mod gives one line of the quoted template with its placeholders filled, and missing
        // values are written as null.
        assertEquals("alpha Alpha 1.0 null 2824650221\nbeta Beta 2.0 null 455443312\ndev Dev 3.0 null null",
            dispatcher.run("modlist \"\$id \$name \$version \$url \$hash\""))
    }

    @Test
    fun refreshCollectsAgain() {
        val dispatcher = load(nothingListening())
        awaitCollection()
        // Giving alpha beta's bytes leaves the cached hash in place until refresh; afterwards both
        // hashes match because the contents do.
        alpha.writeText("abc\tdef\n")
        assertEquals("2824650221\n455443312", dispatcher.run("modlist \"\$hash\""))
        dispatcher.run("modlist refresh")
        assertEquals("455443312\n455443312", dispatcher.run("modlist \"\$hash\""))
    }

    @Test
    fun asksThePlayerToWaitWhileLoading() {
        load(nothingListening())
        awaitCollection()
        // This socket accepts a connection but never answers, so the collection stays blocked; the
        // 20 second timeout stops accept from hanging the test.
        ServerSocket(0).apply { soTimeout = 20_000 }.use { silent ->
            val dispatcher = load(silent.localPort)
            // The collection waits on a call that is never answered; the last one's list stays cached.
            silent.accept().use {
                Minecraft.clipboard = "before"
                // While loading, modlist leaves the clipboard untouched and asks the player to
                // wait instead.
                assertEquals("before", dispatcher.run("modlist"))
                assertEquals(listOf("Please wait, mod details are loading."), player.chat)
            }
        }
        // Closing the accepted connection above unblocks the collection, and this waits for it to
        // finish.
        awaitCollection()
    }
}
