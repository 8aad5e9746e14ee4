// Stand-in for the 53kf web chat SDK's servers: the SDK information service and the chat socket
// (socket.io over Engine.IO 3, long-polling transport only: it offers no upgrade to websocket).
package shopstub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class ChatSdkServer {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sessions = HashMap<String, LinkedBlockingQueue<String>>()
    private var visitors = 0

    /** Events ("com_eiisys_sdk" payloads) the app sent, in order. */
    val received = CopyOnWriteArrayList<JSONObject>()
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"
    /** The information service's address (the SDK's Config.address). */
    val infoUrl: String get() = "$baseUrl/sdk/information"
    val connected: Int get() = synchronized(sessions) { sessions.size }

    fun start(): ChatSdkServer {
        http.createContext("/sdk/information") { ex -> reply(ex, information(form(String(ex.requestBody.readBytes())))) }
        http.createContext("/socket.io/") { ex -> socket(ex) }
        http.executor = java.util.concurrent.Executors.newCachedThreadPool()
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    /** Sends a "com_eiisys_sdk" event to every connected visitor, as the chat server would. */
    fun push(event: JSONObject) = synchronized(sessions) {
        sessions.values.forEach { it += "42" + JSONArray().put("com_eiisys_sdk").put(event) }
    }

    // type 0 (start): where the socket is; type 1 (visitor login): a new visitor id and the company.
    private fun information(params: Map<String, String>): String {
        val details = JSONObject()
        when (params["type"]) {
            "0" -> details.put("sdkHttp", baseUrl)
            "1" -> details.put("visitorId", "visitor" + (++visitors)).put("companyId", "72000001")
            else -> return JSONObject().put("server_response", JSONObject().put("status_code", "400")).toString()
        }
        return JSONObject().put("server_response", JSONObject().put("status_code", "201").put("details", details)).toString()
    }

    private fun socket(ex: HttpExchange) {
        val query = form(ex.requestURI.rawQuery ?: "")
        val sid = query["sid"]
        if (sid == null) {
            val id = UUID.randomUUID().toString()
            synchronized(sessions) { sessions[id] = LinkedBlockingQueue() }
            val open = JSONObject().put("sid", id).put("upgrades", JSONArray()).put("pingInterval", 25000).put("pingTimeout", 60000)
            return reply(ex, payload(listOf("0$open", "40")))
        }
        val queue = synchronized(sessions) { sessions[sid] } ?: return reply(ex, payload(listOf("1")), 400)
        if (ex.requestMethod == "POST") {
            decode(String(ex.requestBody.readBytes())).forEach { packet ->
                when {
                    packet == "2" -> queue += "3"
                    packet.startsWith("42") -> JSONArray(packet.substring(2)).let { if (it.optString(0) == "com_eiisys_sdk") received += it.optJSONObject(1) ?: JSONObject().put("data", it.opt(1)) }
                    packet == "41" || packet == "1" -> synchronized(sessions) { sessions.remove(sid) }.also { queue += "1" }
                }
            }
            return reply(ex, "ok")
        }
        // An empty poll ends here after two seconds with a noop packet ("6"), whereas an Engine.IO
        // server keeps the poll open until it has a packet to send.
        val first = queue.poll(2, TimeUnit.SECONDS) ?: "6"
        val packets = mutableListOf(first).apply { queue.drainTo(this) }
        reply(ex, payload(packets))
    }

    private fun payload(packets: List<String>): String = packets.joinToString("") { "${it.length}:$it" }

    private fun decode(text: String): List<String> {
        val out = ArrayList<String>()
        var i = 0
        while (i < text.length) {
            val colon = text.indexOf(':', i)
            val len = text.substring(i, colon).toInt()
            out += text.substring(colon + 1, colon + 1 + len)
            i = colon + 1 + len
        }
        return out
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun reply(ex: HttpExchange, body: String, code: Int = 200) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/plain; charset=UTF-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
