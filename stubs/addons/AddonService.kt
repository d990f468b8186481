// Stand-in for the addon service's fingerprint lookup. Given a port and the addons
// it knows, each "id,websiteUrl,file", it answers /api/v2/fingerprint and /api/v2/addon/<id>.
package addons

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sangupta.murmur.Murmur2
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

fun main(args: Array<String>) {
    println("Listening on port " + start(args[0].toInt(), args.drop(1)).address.port)
}

/** Serves [addons] on [port] of the loopback address; port 0 takes a free one. */
fun start(port: Int, addons: List<String>): HttpServer {
    val known = addons.map { it.split(",", limit = 3) }
    val ids = known.associate { (id, _, file) -> fingerprint(File(file)) to id }
    val urls = known.associate { (id, url) -> id to url }
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/api/v2/fingerprint") { exchange ->
        val asked = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonArray
        reply(exchange, "{\"exactMatches\":[" + asked.mapNotNull { ids[it.asLong] }.joinToString(",") { "{\"id\":$it}" } + "]}")
    }
    server.createContext("/api/v2/addon/") { exchange ->
        val id = exchange.requestURI.path.substringAfterLast('/')
        reply(exchange, urls[id]?.let { JsonObject().apply { addProperty("id", id.toLong()); addProperty("websiteUrl", it) }.toString() })
    }
    server.start()
    return server
}

private val IGNORED = setOf<Byte>(9, 10, 13, 32)

/** Murmur2 with seed 1 over the file's bytes less tab, LF, CR and space. */
private fun fingerprint(file: File): Long {
    val bytes = file.readBytes().filter { it !in IGNORED }.toByteArray()
    return Murmur2.hash(bytes, bytes.size, 1)
}

/** Answers [body], or 404 where there is none. */
private fun reply(exchange: HttpExchange, body: String?) {
    val bytes = body?.toByteArray()
    exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
    exchange.responseBody.use { it.write(bytes ?: ByteArray(0)) }
}
