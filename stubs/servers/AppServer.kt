// Stand-in for the app server's API (app info and token registration), served from a local data file.
package servers

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class AppServer(private val dataFile: String = "stubs/app_info.json", port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val registrations = CopyOnWriteArrayList<Map<String, String>>()

    val port: Int get() = server.address.port

    val url: String get() = "http://${server.address.address.hostAddress}:$port/api/v2"

    init {
        server.createContext("/api/v2/app_info") { ex ->
            val appId = params(ex.requestURI.rawQuery)["app_id"]
            val apps = JSONObject(File(dataFile).readText())
            reply(ex, apps.optJSONObject(appId ?: "")?.toString() ?: """{"result":"404"}""")
        }
        server.createContext("/api/v2/register_token") { ex ->
            registrations.add(params(ex.requestBody.bufferedReader().readText()))
            reply(ex, """{"result":"200"}""")
        }
    }

    fun start(): AppServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun params(text: String?): Map<String, String> =
        (text ?: "").split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun reply(ex: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
