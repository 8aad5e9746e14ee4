// Stand-in shop server: the common endpoints.
package shopstub

import com.google.gson.JsonObject
import java.security.MessageDigest

fun commonEndpoints(s: ShopServer) {
    val common = { s.seed.getAsJsonObject("common") }
    // The boot ads on show (tests may empty the list), and the uploaded files by name.
    s.onReset {
        s.state["boot_ads"] = common().getAsJsonArray("boot_ads").map { it.asJsonObject }.toMutableList()
        s.state["files"] = LinkedHashMap<String, ByteArray>()
    }

    // ConfigResponse: kefu_mobile, share, other, guide_images, is_hide_spokesperson.
    s.handle("api/common/sysConfig") { common().getAsJsonObject("sys_config") }

    // SplashAdResponse: the first ad meant for this caller (member-only ads need a member), or null.
    s.handle("api/index/bootAd") { req ->
        val member = req.userOrNull()?.let { isMember(it) } ?: false
        s.state<MutableList<JsonObject>>("boot_ads") { ArrayList() }
            .firstOrNull { member || !(it.get("member_only")?.asBoolean ?: false) }
            ?.let { ad -> mapOf("title" to ad.optStr("title"), "image" to ad.optStr("image"), "jump_type" to ad.optStr("jump_type"), "params" to ad.optStr("params")) }
    }

    s.handle("api/common/getVersion") { common().getAsJsonObject("version") }

    // One file ("file") or several ("file[]"): kept in memory under a name made from their bytes;
    // a file already stored answers code 10001 with the address it has.
    s.handle("api/common/upload") { req ->
        if (req.files.isEmpty()) throw ApiError(0, "请选择文件")
        val files = s.state<MutableMap<String, ByteArray>>("files") { LinkedHashMap() }
        var known = true
        val urls = req.files.map { (fileName, bytes) ->
            val hash = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
            val name = hash + "." + fileName.substringAfterLast('.', "jpg").substringAfterLast('/')
            if (files.put(name, bytes) == null) known = false
            "/files/" + name
        }
        val data = mapOf("url" to urls.joinToString(","))
        if (known) Reply(data, "文件已存在", 10001) else Reply(data, "上传成功")
    }

    // Tracking lines of a shipment: from the order part's "shipping" state when it keeps one
    // (shipping number -> lines), else from the seed; newest first.
    s.handle("api/common/queryShipping") { req ->
        req.user()
        val no = req.str("shipping_no")
        @Suppress("UNCHECKED_CAST")
        val lines = (s.state["shipping"] as? Map<String, List<Map<String, Any?>>>)?.get(no)
            ?: common().getAsJsonObject("shipping").getAsJsonArray(no)?.map { line ->
                line.asJsonObject.let { mapOf("time" to it.optStr("time"), "ftime" to it.optStr("time"), "context" to it.optStr("context")) }
            }
            ?: throw ApiError(0, "暂无物流信息")
        lines.sortedByDescending { it["time"] as String }
    }

    s.handle("api/article/userAgreement") { mapOf("content" to common().get("user_agreement").asString) }
}

private fun JsonObject.optStr(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

/** Whether [user] is a member (fields["is_member"] may be a flag or 0/1). */
fun isMember(user: User): Boolean = when (val v = user.fields["is_member"]) {
    is Boolean -> v
    is Number -> v.toInt() == 1
    is String -> v == "1" || v == "true"
    else -> false
}
