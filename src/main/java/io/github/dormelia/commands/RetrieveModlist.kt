/*
 * Builds a sorted list of JSON records for the loaded mods, skipping the ids in IGNORE, and serves
 * it through the modlist commands. Each record's url comes from hashing the mod's file and asking
 * a web service for a matching project. collectMods fills modsCache and holds the loading flag
 * while it runs. The mods getter fills the cache on first use, refresh clears it, and the exports
 * refuse to run while loading is set. An export goes to the clipboard as a JSON array or as one
 * formatted line per mod.
 */
package io.github.dormelia.commands

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.sangupta.murmur.Murmur2

import java.net.URL
import java.nio.file.Path

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.content
import kotlinx.serialization.json.jsonPrimitive

import net.minecraft.client.KeyboardListener
import net.minecraft.client.Minecraft
import net.minecraft.command.CommandSource
import net.minecraft.command.Commands
import net.minecraft.entity.player.PlayerEntity
import net.minecraft.util.text.StringTextComponent
import net.minecraftforge.fml.ModList
import net.minecraftforge.fml.loading.moddiscovery.ModInfo

import org.apache.http.client.methods.CloseableHttpResponse
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.HttpClientBuilder
import org.apache.http.util.EntityUtils
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

class RetrieveModlist {
    companion object {
        private val LOGGER: Logger = LogManager.getLogger()
        private val IGNORE = setOf("minecraft", "forge")
        /**
         * These are placeholders for the format argument; each is a record key prefixed with a
         * dollar sign.
         */
        private val PROPERTIES = setOf("\$id", "\$name", "\$version", "\$url", "\$hash")
        /**
         * These bytes are removed from a file before hashing, so files that differ only in them
         * share a fingerprint.
         */
        private val IGNORE_BYTES = setOf<Byte>(9, 10, 13, 32)
        /**
         * Volatile, so the setup thread and the command thread see each other's writes to these
         * fields.
         */
        @Volatile private var modsCache: List<JsonObject>? = null
        @Volatile private var loading: Boolean = false
        val mods: List<JsonObject>
            get() {
                // A null cache means it was never filled or was cleared by refresh. The whole
                // collection, network lookups included, then runs on the calling thread.
                if (modsCache == null) {
                    modsCache = collectMods()
                }
                return modsCache!!
            }

        fun register(dispatcher: CommandDispatcher<CommandSource>) {
            dispatcher.register(Commands.func_197057_a("modlist")
                    .executes { context ->
                        getModsClipboard(context)
                    }
            )
            // Registering the same literal again merges the children under one modlist node: bare,
            // refresh, and a format string.
            dispatcher.register(Commands.func_197057_a("modlist")
                    .then(Commands.func_197057_a("refresh")
                            .executes {
                                // Refresh is ignored during a collection. Otherwise it clears the
                                // cache, and the next export rebuilds the list.
                                if (!loading) {
                                    modsCache = null
                                }
                                0
                            }
                    )
            )
            dispatcher.register(Commands.func_197057_a("modlist")
                    .then(Commands.func_197056_a("format", StringArgumentType.string())
                            .executes { context: CommandContext<CommandSource> ->
                                getModsClipboard(context, StringArgumentType.getString(context, "format"))
                            }
                    )
            )
        }

        /**
         * One lookup runs per mod, in sequence. This runs from the setup thread and also lazily
         * from the mods getter.
         */
        fun collectMods(): List<JsonObject> {
            loading = true
            val results = ArrayList<JsonObject>()
            val mods = ModList.get().mods
            mods.filter { !IGNORE.contains(it.modId) }.forEach { mod ->
                results.add(loadModInfo(mod))
            }
            results.sortBy { it["name"].toString() }
            modsCache = results
            loading = false
            return results
        }

        private fun getModsClipboard(context: CommandContext<CommandSource>, fmt: String? = null): Int {
            // Returns 1 without exporting; the func_197022_f result is cast to PlayerEntity to
            // send the notice.
            if (loading) {
                val sender = context.source.func_197022_f() as PlayerEntity
                sender.func_145747_a(StringTextComponent("Please wait, mod details are loading."), sender.func_110124_au())
                return 1
            }
            val exportString: String
            if (fmt != null) {
                // The fold replaces the first occurrence of each placeholder with the record's
                // value, or "?" if the key is absent. For example, "$name v$version" with name Foo
                // and version 1.2 gives "Foo v1.2"; a second "$name" stays literal.
                exportString = mods.map { item ->
                    PROPERTIES.fold(
                            fmt
                    ) { acc: String, prop: String -> acc.replaceFirst(prop, item.get(prop.substring(1))?.jsonPrimitive?.content
                            ?: "?")
                    }
                }.joinToString("\n")
            } else {
                exportString = JsonArray(mods).toString()
            }
            // Copies the result to the system clipboard, on the client thread.
            Minecraft.func_71410_x().execute { KeyboardListener(Minecraft.func_71410_x()).func_197960_a(exportString) }
            return 0
        }

        /**
         * Reads the whole file into memory, drops IGNORE_BYTES, and hashes the remaining bytes
         * with Murmur2 using seed 1.
         */
        private fun fingerprint(file: Path): Long {
            val bytes = file.toFile().readBytes()
            val filteredByteArray = bytes.filter { !IGNORE_BYTES.contains(it) }
                    .toByteArray()
            return Murmur2.hash(filteredByteArray, filteredByteArray.size, 1)
        }

        /**
         * A failure while hashing or querying is logged and swallowed, so every mod still gets a
         * record. url stays null unless the project lookup completed, and hash stays null if
         * hashing failed.
         */
        private fun loadModInfo(mod: ModInfo): JsonObject {
            var response: CloseableHttpResponse? = null
            var url: URL? = null
            val filePath = mod.owningFile.file.filePath
            var hash: Long? = null

            // The service's address: system property gmtm.api, else the addon service.
            val api = System.getProperty("gmtm.api", "https://addons-ecs.forgesvc.net/api/v2")
            val post = HttpPost("$api/fingerprint")
            post.setHeader("Content-Type", "application/json")

            try {
                hash = fingerprint(filePath)
                // The body is a JSON array holding the single hash, e.g. "[123456]".
                post.entity = StringEntity("[$hash]")
                val client = HttpClientBuilder.create().build()
                response = client.execute(post)
                val data = JsonParser().parse(EntityUtils.toString(response.entity)).asJsonObject
                val matches = data.get("exactMatches").asJsonArray
                LOGGER.debug(matches.toString())

                // Only the first exact match is used; its id selects the project whose websiteUrl
                // becomes the record's url.
                if (response != null && matches.size() > 0) {
                    val match = matches[0].asJsonObject.get("id")

                    response = client.execute(HttpGet("$api/addon/$match"))
                    val projectJson = JsonParser().parse(EntityUtils.toString(response.entity)).asJsonObject

                    url = URL(projectJson.get("websiteUrl").asJsonPrimitive.asString)
                }
            } catch (exception: Exception) {
                LOGGER.info("Unable to search for matches by mod fingerprint")
                exception.printStackTrace()
            }

            // These keys equal PROPERTIES without the dollar sign, which the format export relies
            // on.
            return JsonObject(
                    mapOf(
                            "id" to JsonPrimitive(mod.modId),
                            "name" to JsonPrimitive(mod.displayName),
                            "version" to JsonPrimitive(mod.version.toString()),
                            "url" to JsonPrimitive(url?.toString()),
                            "hash" to JsonPrimitive(hash)
                    )
            )
        }
    }
}
