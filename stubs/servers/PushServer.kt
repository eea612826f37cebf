// Stand-in for the push server's token registration API (POST /push/v2.0/appkeys/<appkey>/tokens).
package servers

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class PushServer(port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val registrations = CopyOnWriteArrayList<JSONObject>()

    val port: Int get() = server.address.port

    val url: String get() = "http://${server.address.address.hostAddress}:$port"

    init {
        server.createContext("/push/v2.0/appkeys/") { ex ->
            val request = try {
                JSONObject(ex.requestBody.bufferedReader().readText())
            } catch (e: Exception) {
                JSONObject()
            }
            val complete = ex.requestMethod == "POST" && ex.requestURI.path.endsWith("/tokens") &&
                request.optString("token").isNotEmpty() && request.optString("uid").isNotEmpty()
            if (complete) registrations.add(request)
            val header = JSONObject()
                .put("isSuccessful", complete)
                .put("resultCode", if (complete) 0 else 400)
                .put("resultMessage", if (complete) "SUCCESS" else "token and uid are required")
            val bytes = JSONObject().put("header", header).toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): PushServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}
