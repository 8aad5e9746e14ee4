// Stand-in for the shop's API server (https://api.example), which can't be had here: a small HTTP
// server on 127.0.0.1 at a free port, state in memory, seeded from shop-data.json. Replies are
// computed from the request and the state, in the JSON shape the app's entities read:
// {"code":1,"msg":"...","data":...}; code 401 means "log in again". Pay endpoints only create the
// pay request: an order is marked paid only by a test's own call.
package shopstub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class ApiError(val code: Int, msg: String) : RuntimeException(msg)

/** A reply with its own msg, or extra top-level fields beside data. */
class Reply(val data: Any?, val msg: String = "success", val code: Int = 1, val extra: Map<String, Any?> = emptyMap())

/** One account: the fields the endpoints share live in [fields]. */
class User(val id: Int, var mobile: String, val token: String) {
    val fields = HashMap<String, Any?>()
}

class Req(
    val path: String,
    val params: Map<String, String>,
    val files: List<Pair<String, ByteArray>>,
    private val headerToken: String?,
    val server: ShopServer
) {
    fun opt(name: String): String? = params[name]?.takeIf { it.isNotEmpty() }
    fun str(name: String): String = opt(name) ?: throw ApiError(0, "缺少参数$name")
    fun int(name: String, default: Int? = null): Int =
        opt(name)?.toDoubleOrNull()?.toInt() ?: default ?: throw ApiError(0, "缺少参数$name")
    fun long(name: String, default: Long? = null): Long =
        opt(name)?.toDoubleOrNull()?.toLong() ?: default ?: throw ApiError(0, "缺少参数$name")
    fun page(): Int = int("page", 1).coerceAtLeast(1)
    fun limit(): Int = opt("limit")?.toIntOrNull() ?: opt("rows")?.toIntOrNull() ?: opt("pageSize")?.toIntOrNull() ?: 10

    /** The caller's token, from the header the app's interceptor sets or a "token" parameter. */
    val token: String? get() = headerToken?.takeIf { it.isNotEmpty() } ?: opt("token")

    /** The logged-in user, or code 401 so the app asks for login again. */
    fun user(): User = server.userByToken(token) ?: throw ApiError(401, "请先登录")
    fun userOrNull(): User? = server.userByToken(token)

    /** One page of [list]. */
    fun <T> paged(list: List<T>): List<T> = list.drop((page() - 1) * limit()).take(limit())
}

class ShopServer(private val dataFile: File = File(System.getProperty("shop.data") ?: "stubs/server/shop-data.json")) {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val handlers = HashMap<String, (Req) -> Any?>()
    lateinit var seed: JsonObject
        private set
    val users = ArrayList<User>()
    /** Last SMS code sent to each mobile number (read by tests, as the phone would). */
    val smsCodes = HashMap<String, String>()
    /** Per-part state, cleared on reset(). */
    val state = HashMap<String, Any>()
    private var nextId = 1000
    private var http: HttpServer? = null
    val port: Int get() = http!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    private val resets = ArrayList<() -> Unit>()
    private val serving = AtomicInteger()
    @Volatile private var lastServed = 0L

    init {
        reset()
        listOf<(ShopServer) -> Unit>(
            ::commonEndpoints, ::loginEndpoints, ::homeEndpoints, ::productEndpoints, ::cartEndpoints,
            ::orderEndpoints, ::groupEndpoints, ::findEndpoints, ::memberEndpoints, ::mineEndpoints
        ).forEach { it(this) }
    }

    fun nextId(): Int = ++nextId

    /** Registers [handler] for [path] (without the leading slash); its result becomes "data". */
    fun handle(path: String, handler: (Req) -> Any?) {
        handlers[path.trimStart('/')] = handler
    }

    /** Runs [action] at every reset, after the seed is read again: parts rebuild their state there. */
    fun onReset(action: () -> Unit) {
        resets += action
        action()
    }

    /** Back to the seed data: no users, carts, orders or codes. */
    fun reset() {
        seed = JsonParser.parseString(dataFile.readText()).asJsonObject
        users.clear(); smsCodes.clear(); state.clear(); nextId = 1000
        resets.forEach { it() }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> state(key: String, init: () -> T): T = state.getOrPut(key, init) as T

    fun userByToken(token: String?): User? = token?.let { t -> users.firstOrNull { it.token == t } }
    fun userByMobile(mobile: String): User? = users.firstOrNull { it.mobile == mobile }

    fun newUser(mobile: String): User =
        User(nextId(), mobile, java.util.UUID.randomUUID().toString().replace("-", "")).also { users += it }

    fun start(): ShopServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> serve(exchange) }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
    }

    /** True when no request is being served and none has ended in the last [ms]. */
    fun quietFor(ms: Long): Boolean = serving.get() == 0 && System.currentTimeMillis() - lastServed >= ms

    private fun serve(exchange: HttpExchange) {
        serving.incrementAndGet()
        try { answer(exchange) } finally { lastServed = System.currentTimeMillis(); serving.decrementAndGet() }
    }

    private fun answer(exchange: HttpExchange) {
        // only the API is served here: any other address (the data's image links) is not found
        if (!exchange.requestURI.path.startsWith("/api/")) {
            exchange.sendResponseHeaders(404, -1)
            return exchange.close()
        }
        val body = try {
            val path = exchange.requestURI.path.trimStart('/')
            val params = HashMap<String, String>()
            exchange.requestURI.rawQuery?.let { params += parseForm(it) }
            val files = ArrayList<Pair<String, ByteArray>>()
            val bytes = exchange.requestBody.readBytes()
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            when {
                type.startsWith("multipart/form-data") -> readMultipart(bytes, type.substringAfter("boundary=").trim('"'), params, files)
                type.startsWith("application/json") && bytes.isNotEmpty() ->
                    JsonParser.parseString(String(bytes)).asJsonObject.entrySet().forEach { (k, v) ->
                        params[k] = if (v.isJsonPrimitive) v.asString else v.toString()
                    }
                bytes.isNotEmpty() -> params += parseForm(String(bytes))
            }
            val handler = handlers[path] ?: throw ApiError(404, "接口不存在: $path")
            val req = Req(path, params, files, exchange.requestHeaders.getFirst("token"), this)
            val result = synchronized(this) { handler(req) }
            if (result is Reply) envelope(result.code, result.msg, result.data, result.extra)
            else envelope(1, "success", result)
        } catch (e: ApiError) {
            envelope(e.code, e.message ?: "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            envelope(0, e.toString(), null)
        }
        val out = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, out.size.toLong())
        exchange.responseBody.use { it.write(out) }
    }

    private fun envelope(code: Int, msg: String, data: Any?, extra: Map<String, Any?> = emptyMap()): String {
        val map = LinkedHashMap<String, Any?>()
        map["code"] = code; map["msg"] = msg; map["time"] = (System.currentTimeMillis() / 1000).toString()
        map["data"] = data
        map.putAll(extra)
        return gson.toJson(map)
    }

    private fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
        val v = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        k to v
    }

    private fun readMultipart(bytes: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableList<Pair<String, ByteArray>>) {
        val text = String(bytes, Charsets.ISO_8859_1)
        text.split("--$boundary").forEach { part ->
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) return@forEach
            val headers = part.substring(0, headerEnd)
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (fileName != null) files += fileName to content.toByteArray(Charsets.ISO_8859_1)
            else params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }

    companion object {
        /** One server per JVM: the app binds its base URL once. */
        val shared: ShopServer by lazy {
            ShopServer().start().also { System.setProperty("app.baseUrl", it.baseUrl) }
        }
    }
}
