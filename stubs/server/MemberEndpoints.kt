// Stand-in shop server: the member endpoints (member card and orders, rebates, team, sign-in,
// FC (score) mall and money mall with their orders, FC withdrawal, lucky turntable).
package shopstub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** One member-card order (api/member/pay); paid only by balance or by a test's own call. */
class MemberOrder(
    val id: Int, val sn: String, val userId: Int, val goods: JsonObject, val specId: Int, val specName: String,
    val num: Int, val price: Double, val addressId: Int, val payType: String, val inviteCode: String?
) {
    var paid = false
    var shippingStatus = 0
    var orderStatus = 0
    var shippingCode = ""
    var shippingNo = ""
    val createTime = memberNow()
}

/** One FC- or money-mall exchange (api/scoreOrder/submit, api/money_order/submit). */
class MallOrder(
    val id: Int, val no: String, val userId: Int, val goods: JsonObject, val score: Int, val price: Double,
    val address: Map<String, Any?>, val payType: Int
) {
    var paid = false
    val createTime = memberNow()
}

class MemberState(val s: ShopServer) {
    val seed: JsonObject = s.seed.getAsJsonObject("member")
    /** user id -> signed-in days (yyyy-MM-dd). */
    val signs = HashMap<Int, MutableSet<String>>()
    /** user id -> FC log / money-mall log entries: score ("+5"/"-300"), memo, create_time, type 1 in / 2 out. */
    val scoreLogs = HashMap<Int, MutableList<Map<String, Any>>>()
    val moneyLogs = HashMap<Int, MutableList<Map<String, Any>>>()
    val memberOrders = ArrayList<MemberOrder>()
    val scoreOrders = ArrayList<MallOrder>()
    val moneyOrders = ArrayList<MallOrder>()
    /** Rebates to inviters: user (inviter), money, status 0 pending / 1 rebated, source, remark, createtime, order. */
    val rebates = ArrayList<MutableMap<String, Any>>()
    /** Lottery wins: id, user, award, status 0 to claim / 1 claimed, address_id, day. */
    val prizes = ArrayList<MutableMap<String, Any>>()
    /** user id -> yyyy-MM-dd -> draws made that day. */
    val draws = HashMap<Int, MutableMap<String, Int>>()
    var drawCounter = 0
    /** Stock of mall goods (goods_id -> count) and of card specs (spec or goods id -> count). */
    val stock = HashMap<Int, Int>()
}

private fun memberNow(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

/** A user's number field, whether it is held as a number or as a string ("0.00"). */
fun memberNum(u: User, key: String): Double = when (val v = u.fields[key]) {
    is Number -> v.toDouble()
    is String -> v.toDoubleOrNull() ?: 0.0
    else -> 0.0
}

private fun money(v: Double) = String.format(Locale.US, "%.2f", v)
private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.toInt() ?: 0
private fun JsonObject.d(k: String): Double = get(k)?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull() ?: 0.0

/** Changes the user's FC score by [delta] and logs it. */
fun memberAddScore(st: MemberState, u: User, delta: Int, memo: String) {
    u.fields["score"] = memberNum(u, "score").toInt() + delta
    st.scoreLogs.getOrPut(u.id) { ArrayList() }.add(0, mapOf(
        "score" to (if (delta >= 0) "+$delta" else "$delta"), "memo" to memo, "create_time" to memberNow(),
        "type" to if (delta >= 0) 1 else 2))
}

/** Changes the user's balance by [delta] through the balance log of the mine part. */
fun memberAddMoney(s: ShopServer, u: User, delta: Double, memo: String) =
    s.mineAddMoney(u, java.math.BigDecimal(delta).setScale(2, java.math.RoundingMode.HALF_UP), memo)

/** The user's address [id] from the order part's address book (any map with "id"), or null. */
@Suppress("UNCHECKED_CAST")
fun memberAddress(s: ShopServer, u: User, id: Int): Map<String, Any?>? = memberUserAddresses(s, u).firstOrNull {
    (it["id"] as? Number)?.toInt() == id || it["id"]?.toString() == id.toString()
}

@Suppress("UNCHECKED_CAST")
fun memberUserAddresses(s: ShopServer, u: User): List<Map<String, Any?>> {
    val book = s.state["addresses"] ?: return emptyList()
    val all: List<Any?> = when (book) {
        is Map<*, *> -> (book[u.id] as? List<Any?>) ?: emptyList()
        is List<*> -> book.filter { ((it as? Map<String, Any?>)?.get("user_id") as? Number)?.toInt() == u.id }
        else -> emptyList()
    }
    return all.mapNotNull { a ->
        when (a) {
            is Map<*, *> -> a as Map<String, Any?>
            null -> null
            else -> s.gson.fromJson(s.gson.toJson(a), Map::class.java) as Map<String, Any?>
        }.let { m -> m?.let { normalize(it) } }
    }
}

private fun normalize(m: Map<String, Any?>): Map<String, Any?> {
    val id = (m["id"] as? Number)?.toInt() ?: m["id"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
    val full = m["full_address"] ?: m["address"] ?: ""
    val def = m["is_default"]
    val isDefault = def == true || (def as? Number)?.toInt() == 1 || def?.toString() == "1"
    return mapOf("id" to id, "consignee" to m["consignee"], "mobile" to m["mobile"], "full_address" to full, "is_default" to isDefault)
}

/** Marks a member-card order paid (a test's own call for Alipay/WeChat/bank pay). */
fun memberOrderPaid(s: ShopServer, sn: String) {
    val st = s.state("member") { MemberState(s) }
    val order = st.memberOrders.first { it.sn == sn }
    if (!order.paid) payMemberOrder(s, st, order)
}

/** Marks an FC/money mall order paid (a test's own call); takes the score or balance part then. */
fun mallOrderPaid(s: ShopServer, orderId: Int) {
    val st = s.state("member") { MemberState(s) }
    val order = (st.scoreOrders + st.moneyOrders).first { it.id == orderId }
    if (order.paid) return
    val u = s.users.first { it.id == order.userId }
    if (order in st.scoreOrders) memberAddScore(st, u, -order.score, "兑换" + order.goods.s("goods_name"))
    else memberMoneyLog(st, u, -order.score.toDouble(), "兑换" + order.goods.s("goods_name"))
    order.paid = true
}

private fun memberMoneyLog(st: MemberState, u: User, delta: Double, memo: String) {
    memberAddMoney(st.s, u, delta, memo)
    st.moneyLogs.getOrPut(u.id) { ArrayList() }.add(0, mapOf(
        "score" to (if (delta >= 0) "+" + money(delta) else money(delta)), "memo" to memo, "create_time" to memberNow(),
        "type" to if (delta >= 0) 1 else 2))
}

private fun payMemberOrder(s: ShopServer, st: MemberState, order: MemberOrder) {
    order.paid = true
    order.orderStatus = 1
    val u = s.users.first { it.id == order.userId }
    u.fields["is_member"] = 1
    order.inviteCode?.let { code ->
        val inviter = s.users.firstOrNull { it.fields["invite_code"].toString() == code && it.id != u.id }
        if (inviter != null && u.fields["pid"] == null) u.fields["pid"] = inviter.id
    }
    val inviter = (u.fields["pid"] as? Number)?.toInt()?.let { pid -> s.users.firstOrNull { it.id == pid } }
    if (inviter != null) {
        st.rebates.add(0, mutableMapOf("user" to inviter.id, "money" to st.seed.getAsJsonObject("card_info").s("invite_reward"),
            "status" to 0, "source" to 1, "remark" to "邀请" + u.fields["nickname"] + "开通会员",
            "createtime" to memberNow(), "order" to order.id))
    }
}

fun memberEndpoints(s: ShopServer) {
    fun st(): MemberState = s.state("member") { MemberState(s) }
    s.onReset {
        val m = MemberState(s)
        s.state["member"] = m
        (m.seed.getAsJsonObject("score_mall").getAsJsonArray("goods") + m.seed.getAsJsonObject("money_mall").getAsJsonArray("goods"))
            .forEach { g -> m.stock[g.asJsonObject.i("goods_id")] = g.asJsonObject.i("store_count") }
        m.seed.getAsJsonArray("cards").forEach { c ->
            val card = c.asJsonObject
            m.stock[card.i("id")] = card.i("store_count")
            card.getAsJsonArray("spec_goods_price").forEach { p -> m.stock[p.asJsonObject.i("id")] = p.asJsonObject.i("store_count") }
        }
    }
    fun isMem(u: User) = isMember(u)
    fun inviteesOf(u: User) = s.users.filter { (it.fields["pid"] as? Number)?.toInt() == u.id }
    fun earnings(u: User) = st().rebates.filter { it["user"] == u.id }.sumOf { (it["money"] as String).toDouble() }
    fun levelIndex(u: User): Int {
        val steps = st().seed.getAsJsonArray("level_steps").map { it.asInt }
        val n = inviteesOf(u).count { isMem(it) }
        return steps.indexOfLast { n >= it }.coerceAtLeast(0)
    }

    // ---- member centre
    s.handle("api/member/index") { req ->
        val u = req.user()
        val levels = st().seed.getAsJsonArray("levels")
        val li = levelIndex(u)
        mapOf("is_member" to isMem(u), "earnings" to earnings(u), "invite_code" to u.fields["invite_code"],
            "share_url" to "https://app.example/h5/invite?code=" + u.fields["invite_code"],
            "card_info" to st().seed.getAsJsonObject("card_info"),
            "level_name" to levels[li].asJsonObject.s("name"), "level_image" to "",
            "next_level_name" to if (li + 1 < levels.size()) levels[li + 1].asJsonObject.s("name") else null,
            "progress" to "${inviteesOf(u).count { isMem(it) }}", "level_desc" to levels)
    }
    s.handle("api/member/member") { req ->
        val u = req.user()
        val total = earnings(u)
        val settled = st().rebates.filter { it["user"] == u.id && it["status"] == 1 }.sumOf { (it["money"] as String).toDouble() }
        mapOf("able_withdraw" to money(settled), "avatar" to u.fields["avatar"], "banner" to st().seed.getAsJsonArray("banner"),
            "earnings" to money(total), "find_give_score" to st().seed.s("find_give_score"),
            "give_score" to "${signReward(st(), u)}", "fc_scroll_description" to st().seed.s("fc_scroll_description"),
            "grade" to levelIndex(u), "invite_code" to u.fields["invite_code"], "is_member" to isMem(u),
            "money" to money(memberNum(u, "money")), "nickname" to u.fields["nickname"], "rule" to st().seed.s("rule"),
            "score" to memberNum(u, "score").toInt())
    }
    s.handle("api/member/goodsList") { req ->
        req.paged(st().seed.getAsJsonArray("cards").map { it.asJsonObject }).map {
            mapOf("id" to it.i("id"), "goods_name" to it.s("goods_name"), "is_new" to it.s("is_new"),
                "market_price" to it.s("market_price"), "price" to it.s("price"), "image" to it.s("image"))
        }
    }
    fun card(id: Int) = st().seed.getAsJsonArray("cards").map { it.asJsonObject }.firstOrNull { it.i("id") == id }
        ?: throw ApiError(0, "商品不存在")
    s.handle("api/member/goods") { req ->
        val u = req.userOrNull()
        val g = card(req.int("goods_id")).deepCopy()
        g.addProperty("store_count", st().stock[g.i("id")] ?: 0)
        g.getAsJsonArray("spec_goods_price").forEach { p -> p.asJsonObject.addProperty("store_count", st().stock[p.asJsonObject.i("id")] ?: 0) }
        mapOf("is_invite" to (u?.fields?.get("pid") != null), "is_member" to (u != null && isMem(u)),
            "invite_reward" to st().seed.getAsJsonObject("card_info").d("invite_reward"), "goods" to g)
    }
    s.handle("api/member/checkCode") { req ->
        val u = req.user()
        val code = req.str("code")
        val inviter = s.users.firstOrNull { it.fields["invite_code"].toString() == code } ?: throw ApiError(0, "邀请码不存在")
        if (inviter.id == u.id) throw ApiError(0, "不能填写自己的邀请码")
        Reply(null, "邀请码有效")
    }
    s.handle("api/member/pay") { req ->
        val u = req.user()
        val g = card(req.int("goods_id"))
        val num = req.int("goods_num", 1).coerceAtLeast(1)
        val specId = req.int("item_id", 0)
        val spec = g.getAsJsonArray("spec_goods_price").map { it.asJsonObject }.firstOrNull { it.i("id") == specId }
        if (g.getAsJsonArray("spec_goods_price").size() > 0 && spec == null) throw ApiError(0, "请选择规格")
        val key = spec?.i("id") ?: g.i("id")
        if ((st().stock[key] ?: 0) < num) throw ApiError(0, "库存不足")
        val addressId = req.int("address_id", 0)
        if (g.i("is_virtual") != 1 && memberAddress(s, u, addressId) == null) throw ApiError(0, "请选择收货地址")
        val code = req.opt("code")
        if (code != null && s.users.none { it.fields["invite_code"].toString() == code && it.id != u.id }) throw ApiError(0, "邀请码不存在")
        val price = (spec?.d("price") ?: g.d("price"))
        val payType = req.opt("pay_type") ?: "user_money"
        val order = MemberOrder(s.nextId(), "M" + System.nanoTime(), u.id, g, specId, spec?.s("key_name") ?: "", num, price,
            addressId, payType, code)
        val total = price * num
        if (payType == "user_money" && memberNum(u, "money") < total) throw ApiError(0, "余额不足")
        st().stock[key] = st().stock[key]!! - num
        st().memberOrders += order
        when (payType) {
            "user_money" -> {
                memberAddMoney(s, u, -total, "开通会员")
                payMemberOrder(s, st(), order)
                mapOf("isNeedPay" to false, "payInfo" to "", "order_sn" to order.sn, "payType" to payType)
            }
            else -> mapOf("isNeedPay" to true, "payInfo" to payRequest(payType, order.sn, total), "order_sn" to order.sn, "payType" to payType)
        }
    }
    s.handle("api/member/orderList") { req ->
        val u = req.user()
        req.paged(st().memberOrders.filter { it.userId == u.id && it.paid }.reversed()).map { memberOrderJson(it) }
    }
    s.handle("api/member/orderDetail") { req ->
        val u = req.user()
        val o = st().memberOrders.firstOrNull { it.id == req.int("id") && it.userId == u.id } ?: throw ApiError(0, "订单不存在")
        val a = memberAddress(s, u, o.addressId)
        memberOrderJson(o) + mapOf("order_sn" to o.sn, "consignee" to a?.get("consignee"), "mobile" to a?.get("mobile"),
            "shipping_price" to "0.00", "shipping_name" to if (o.shippingCode.isEmpty()) "" else "顺丰速运",
            "full_address" to a?.get("full_address"),
            "order_info" to listOf("订单编号：" + o.sn, "下单时间：" + o.createTime, "支付方式：" + o.payType))
    }
    s.handle("api/member/receipt") { req ->
        val u = req.user()
        val o = st().memberOrders.firstOrNull { it.id == req.int("order_id") && it.userId == u.id } ?: throw ApiError(0, "订单不存在")
        if (o.shippingStatus != 1) throw ApiError(0, "订单未发货")
        o.shippingStatus = 2; o.orderStatus = 3
        st().rebates.filter { it["order"] == o.id && it["status"] == 0 }.forEach { r ->
            r["status"] = 1
            s.users.firstOrNull { it.id == r["user"] }?.let { memberAddMoney(s, it, (r["money"] as String).toDouble(), "会员返佣") }
        }
        Reply(null, "确认收货成功")
    }
    s.handle("api/member/rebateLog") { req ->
        val u = req.user()
        val type = req.int("type", 0)
        val time = req.opt("time")
        req.paged(st().rebates.filter { it["user"] == u.id && (type == 0 || it["status"] == type - 1) &&
            (time == null || (it["createtime"] as String).startsWith(time)) })
    }
    s.handle("api/member/RebateLogCount") { req ->
        val u = req.user()
        val mine = st().rebates.filter { it["user"] == u.id }
        fun stat(prefix: String?) = mine.filter { prefix == null || (it["createtime"] as String).startsWith(prefix) }.let { l ->
            mapOf("order_num" to l.size, "total" to l.sumOf { (it["money"] as String).toDouble() },
                "settle" to l.filter { it["status"] == 1 }.sumOf { (it["money"] as String).toDouble() })
        }
        val c = Calendar.getInstance()
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val month = SimpleDateFormat("yyyy-MM", Locale.CHINA)
        val t = day.format(c.time); val m = month.format(c.time)
        c.add(Calendar.DAY_OF_MONTH, -1); val y = day.format(c.time)
        c.time = Date(); c.add(Calendar.MONTH, -1); val lm = month.format(c.time)
        mapOf("total" to stat(null), "today" to stat(t), "yesterday" to stat(y), "month" to stat(m), "last_month" to stat(lm))
    }
    s.handle("api/member/total") { req ->
        val u = req.user()
        val mine = st().rebates.filter { it["user"] == u.id }
        mapOf("total" to money(mine.sumOf { (it["money"] as String).toDouble() }),
            "withdraw" to money(s.memberWithdrawn(u).toDouble()),
            "will_gain" to mine.filter { it["status"] == 0 }.sumOf { (it["money"] as String).toDouble() })
    }
    s.handle("api/member/myTeam") { req ->
        val u = req.user()
        val team = inviteesOf(u).flatMap { listOf(it) + inviteesOf(it) }
        val t = today()
        val c = Calendar.getInstance(); c.add(Calendar.DAY_OF_MONTH, -1)
        val y = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.time)
        fun joined(it: User) = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(memberNum(it, "createtime").toLong() * 1000))
        mapOf("total" to team.size, "today" to team.count { joined(it) == t }, "yesterday" to team.count { joined(it) == y })
    }
    s.handle("api/member/spreadList") { req ->
        val u = req.user()
        val direct = inviteesOf(u)
        val list = if (req.int("type", 0) == 1) direct.filter { isMem(it) } else direct.flatMap { listOf(it) + inviteesOf(it) }
        req.paged(list).map {
            mapOf("nickname" to it.fields["nickname"], "avatar" to it.fields["avatar"],
                "create_time" to SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(memberNum(it, "createtime").toLong() * 1000)),
                "is_member" to isMem(it), "grade" to levelIndex(it), "spread_num" to inviteesOf(it).size,
                "order_num" to st().memberOrders.count { o -> o.userId == it.id && o.paid })
        }
    }
    s.handle("api/member/invite") { req ->
        val u = req.user()
        val list = inviteesOf(u).filter { req.int("type", 0) == 0 || isMem(it) }
        req.paged(list).map { mapOf("nickname" to it.fields["nickname"], "avatar" to it.fields["avatar"]) }
    }
    s.handle("api/member/rewardCenter") { req ->
        val u = req.user()
        val task = st().seed.getAsJsonObject("task")
        val month = SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date())
        val paid = st().memberOrders.filter { it.userId == u.id && it.paid && it.createTime.startsWith(month) }
        val amount = paid.sumOf { it.price * it.num }
        mapOf("task" to task, "is_complete" to (paid.size >= task.i("order_num") && amount >= task.d("order_total")),
            "order_total" to amount, "order_num" to paid.size)
    }
    s.handle("api/member/rewardCalendar") { req ->
        val u = req.user()
        val date = req.str("date")
        mapOf("days" to st().memberOrders.filter { it.userId == u.id && it.paid && it.createTime.startsWith(date) }
            .map { it.createTime.substring(8, 10).toInt().toString() }.distinct())
    }

    // ---- sign-in
    s.handle("api/signin/index") { req ->
        val u = req.user()
        val month = req.opt("date") ?: SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date())
        val days = st().signs[u.id] ?: emptySet<String>()
        mapOf("score" to memberNum(u, "score").toInt(), "is_sign" to (today() in days),
            "sign_log" to days.filter { it.startsWith(month) }.sorted().map { mapOf("date" to it.substring(8).toInt().toString()) })
    }
    s.handle("api/signin/doSign") { req ->
        val u = req.user()
        val days = st().signs.getOrPut(u.id) { HashSet() }
        if (today() in days) throw ApiError(0, "今日已签到")
        val reward = signReward(st(), u)
        days += today()
        memberAddScore(st(), u, reward, "签到奖励")
        mapOf("reward" to "$reward")
    }

    // ---- FC mall and money mall
    fun mall(key: String) = st().seed.getAsJsonObject(key)
    fun mallGoods(key: String, id: Int) = mall(key).getAsJsonArray("goods").map { it.asJsonObject }.firstOrNull { it.i("goods_id") == id }
        ?: throw ApiError(0, "商品不存在")
    fun goodsJson(g: JsonObject): JsonObject = g.deepCopy().apply {
        addProperty("store_count", "${st().stock[g.i("goods_id")] ?: 0}")
        addProperty("price_text", if (g.d("goods_price") == 0.0) g.s("goods_score") else g.s("goods_score") + "+￥" + g.s("goods_price"))
        if (!has("images")) add("images", JsonArray().apply { add(g.s("image")) })
    }
    for ((key, api) in listOf("score_mall" to "scoreMall", "money_mall" to "money_mall")) {
        s.handle("api/$api/index") { req ->
            val u = req.user()
            mapOf("score" to if (key == "score_mall") memberNum(u, "score").toInt() else memberNum(u, "money").toInt(),
                "rule" to mall(key).s("rule"), "category" to mall(key).getAsJsonArray("category"))
        }
        s.handle("api/$api/lists") { req ->
            val cat = req.int("category_id", 0)
            req.paged(mall(key).getAsJsonArray("goods").map { it.asJsonObject }.filter { cat == 0 || it.i("category_id") == cat }).map { goodsJson(it) }
        }
        s.handle("api/$api/detail") { req -> goodsJson(mallGoods(key, req.int("goods_id"))) }
        s.handle("api/$api/scoreLog") { req ->
            val u = req.user()
            val type = req.int("type", 0)
            val logs = (if (key == "score_mall") st().scoreLogs else st().moneyLogs)[u.id] ?: emptyList<Map<String, Any>>()
            req.paged(logs.filter { type == 0 || it["type"] == type })
        }
    }
    for ((key, api) in listOf("score_mall" to "scoreOrder", "money_mall" to "money_order")) {
        fun orders() = if (key == "score_mall") st().scoreOrders else st().moneyOrders
        fun have(u: User) = if (key == "score_mall") memberNum(u, "score") else memberNum(u, "money")
        s.handle("api/$api/preview") { req ->
            val u = req.user()
            val g = mallGoods(key, req.int("goods_id"))
            val a = memberUserAddresses(s, u).let { l -> l.firstOrNull { it["is_default"] == true } ?: l.firstOrNull() }
            mapOf("goods_list" to mapOf("goods_id" to g.s("goods_id"), "goods_name" to g.s("goods_name"), "image" to g.s("image"),
                "goods_score" to g.s("goods_score"), "goods_price" to g.s("goods_price"), "total_num" to "1"),
                "order_total_num" to 1, "order_total_price" to g.s("goods_price"), "order_total_score" to g.s("goods_score"),
                "address" to a)
        }
        s.handle("api/$api/submit") { req ->
            val u = req.user()
            val g = mallGoods(key, req.int("goods_id"))
            val address = memberAddress(s, u, req.int("address_id", 0)) ?: throw ApiError(0, "请选择收货地址")
            if ((st().stock[g.i("goods_id")] ?: 0) < 1) throw ApiError(0, "库存不足")
            val score = g.i("goods_score")
            val price = g.d("goods_price")
            val payType = req.int("pay_type", 10)
            val balance = key == "score_mall" && payType == 10 || key == "money_mall" && payType in listOf(1, 10)
            val need = score + if (key == "money_mall" && balance) price else 0.0
            if (have(u) < need) throw ApiError(0, if (key == "score_mall") "FC不足" else "余额不足")
            if (key == "score_mall" && balance && price > 0 && memberNum(u, "money") < price) throw ApiError(0, "余额不足")
            val order = MallOrder(s.nextId(), "S" + System.nanoTime(), u.id, g, score, price, address, payType)
            st().stock[g.i("goods_id")] = st().stock[g.i("goods_id")]!! - 1
            orders() += order
            if (price == 0.0 || balance) {
                if (key == "score_mall") { memberAddScore(st(), u, -score, "兑换" + g.s("goods_name")); if (price > 0) memberAddMoney(s, u, -price, "兑换" + g.s("goods_name")) }
                else memberMoneyLog(st(), u, -(score + price), "兑换" + g.s("goods_name"))
                order.paid = true
                mapOf("payment" to "", "payInfo" to "", "order_id" to "${order.id}", "pay_type" to if (price == 0.0) 1 else 10)
            } else {
                val t = when (payType) { 20 -> "wechat"; 30 -> "alipay"; else -> "ysepay" }
                mapOf("payment" to payRequest(t, order.no, price), "payInfo" to "", "order_id" to "${order.id}", "pay_type" to payType)
            }
        }
        s.handle("api/$api/lists") { req ->
            val u = req.user()
            req.paged(orders().filter { it.userId == u.id && it.paid }.reversed()).map {
                mapOf("address" to mapOf("consignee" to it.address["consignee"], "full_address" to it.address["full_address"],
                    "mobile" to it.address["mobile"]), "create_time" to it.createTime,
                    "goods" to mapOf("goods_id" to it.goods.i("goods_id"), "goods_name" to it.goods.s("goods_name"),
                        "goods_price" to it.goods.s("goods_price"), "goods_score" to it.score, "image" to it.goods.s("image"), "total_num" to 1),
                    "order_id" to it.id, "order_no" to it.no, "pay_price" to money(it.price), "total_num" to 1, "total_score" to it.score)
            }
        }
    }

    // ---- FC withdrawal
    s.handle("api/scoreMall/withdraw") { req ->
        val u = req.user()
        val w = st().seed.getAsJsonObject("withdraw")
        mapOf("score" to memberNum(u, "score").toInt(), "rule" to w.s("rule"), "list" to w.getAsJsonArray("options"))
    }
    s.handle("api/scoreMall/submitWithdraw") { req ->
        val u = req.user()
        val opt = st().seed.getAsJsonObject("withdraw").getAsJsonArray("options").map { it.asJsonObject }
            .firstOrNull { it.i("id") == req.int("id") } ?: throw ApiError(0, "请选择提现金额")
        if (memberNum(u, "score") < opt.i("score")) throw ApiError(0, "FC不足")
        memberAddScore(st(), u, -opt.i("score"), "FC提现" + opt.s("money") + "元")
        memberAddMoney(s, u, opt.d("money"), "FC提现")
        Reply(null, "提现成功")
    }

    // ---- lucky turntable
    fun lottery() = st().seed.getAsJsonObject("lottery")
    fun drawsToday(u: User) = st().draws[u.id]?.get(today()) ?: 0
    s.handle("api/lottery/index") { req ->
        val u = req.user()
        val l = lottery()
        val free = (l.i("free_draws_num") - drawsToday(u)).coerceAtLeast(0)
        mapOf("award" to l.getAsJsonArray("award"), "award_desc" to l.getAsJsonArray("award"), "free_draws_num" to free,
            "score_lottery" to l.i("score_lottery"), "score" to memberNum(u, "score").toInt(),
            "draws_num" to free + memberNum(u, "score").toInt() / l.i("score_lottery"), "rule" to l.s("rule"))
    }
    s.handle("api/lottery/do") { req ->
        val u = req.user()
        val l = lottery()
        val free = drawsToday(u) < l.i("free_draws_num")
        if (!free && memberNum(u, "score") < l.i("score_lottery")) throw ApiError(0, "FC不足")
        if (!free) memberAddScore(st(), u, -l.i("score_lottery"), "幸运转盘")
        st().draws.getOrPut(u.id) { HashMap() }.merge(today(), 1, Int::plus)
        // Weighted draw, deterministic per user and draw number.
        val awards = l.getAsJsonArray("award").map { it.asJsonObject }
        val seed = (u.id * 31 + st().drawCounter++) * 2654435761L
        var roll = Math.floorMod(seed, awards.sumOf { it.i("weight") }.toLong()).toInt()
        val award = awards.first { roll -= it.i("weight"); roll < 0 }
        val gain = award.get("is_gain")?.asBoolean ?: true
        var recordId = 0
        if (gain) {
            if (award.i("score") > 0) memberAddScore(st(), u, award.i("score"), "转盘奖励" + award.s("name"))
            recordId = s.nextId()
            st().prizes.add(0, mutableMapOf("id" to recordId, "user" to u.id, "name" to award.s("name"), "image" to award.s("image"),
                "status" to if (award.get("need_address").asBoolean) 0 else 1, "address_id" to 0))
        }
        val left = (l.i("free_draws_num") - drawsToday(u)).coerceAtLeast(0)
        mapOf("is_gain" to gain, "award_id" to award.i("id"), "id" to recordId, "score_lottery" to l.i("score_lottery"),
            "score" to memberNum(u, "score").toInt(), "free_draws_num" to left, "name" to award.s("name"), "image" to award.s("image"),
            "draws_num" to left + memberNum(u, "score").toInt() / l.i("score_lottery"), "need_address" to award.get("need_address").asBoolean)
    }
    s.handle("api/lottery/receive") { req ->
        val u = req.user()
        val p = st().prizes.firstOrNull { it["id"] == req.int("id") && it["user"] == u.id } ?: throw ApiError(0, "奖品不存在")
        if (p["status"] != 0) throw ApiError(0, "奖品已领取")
        val a = memberAddress(s, u, req.int("address_id", 0)) ?: throw ApiError(0, "请选择收货地址")
        p["status"] = 1; p["address_id"] = a["id"]!!
        Reply(null, "领取成功")
    }
    s.handle("api/lottery/lists") { req ->
        val u = req.user()
        req.paged(st().prizes.filter { it["user"] == u.id }).map { mapOf("id" to it["id"], "name" to it["name"], "image" to it["image"], "status" to it["status"]) }
    }
}

/** Next sign-in reward: by the run of consecutive days ending yesterday (or today). */
private fun signReward(st: MemberState, u: User): Int {
    val rewards = st.seed.getAsJsonObject("sign").getAsJsonArray("reward").map { it.asInt }
    val days = st.signs[u.id] ?: emptySet<String>()
    val c = Calendar.getInstance()
    val f = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    if (f.format(c.time) !in days) c.add(Calendar.DAY_OF_MONTH, -1)
    var run = 0
    while (f.format(c.time) in days) { run++; c.add(Calendar.DAY_OF_MONTH, -1) }
    if (f.format(Date()) in days) run--
    return rewards[run.coerceAtLeast(0) % rewards.size]
}

private fun memberOrderJson(o: MemberOrder) = mapOf(
    "id" to o.id, "shipping_status" to "${o.shippingStatus}", "shipping_code" to o.shippingCode, "shipping_no" to o.shippingNo,
    "goods_id" to o.goods.get("id").asInt, "goods_name" to o.goods.get("goods_name").asString, "image" to o.goods.get("image").asString,
    "goods_num" to o.num, "goods_price" to money(o.price), "spec_key_name" to o.specName, "order_amount" to money(o.price * o.num),
    "order_status" to o.orderStatus)

/** The pay request the app hands to the WeChat/Alipay SDK: created here, never paid here. */
private fun payRequest(type: String, sn: String, amount: Double): String = when (type) {
    "wechat" -> """{"appid":"wx-stand-in","partnerid":"1900000109","prepayid":"wx$sn","package":"Sign=WXPay","noncestr":"$sn","timestamp":"${System.currentTimeMillis() / 1000}","sign":"stand-in"}"""
    "alipay" -> "app_id=stand-in&biz_content={\"out_trade_no\":\"$sn\",\"total_amount\":\"${money(amount)}\"}&method=alipay.trade.app.pay"
    else -> "ysepay:$sn:${money(amount)}"
}

/** The tracking header of member order [id] of [u], which the shop-order tracking screen also shows; null when [u] has no such order. */
fun ShopServer.memberOrderExpress(u: User, id: Int): Map<String, Any?>? {
    val o = state("member") { MemberState(this) }.memberOrders.firstOrNull { it.id == id && it.userId == u.id } ?: return null
    if (o.shippingStatus == 0) throw ApiError(0, "暂无物流信息")
    return mapOf("shipping_code" to o.shippingCode, "shipping_no" to o.shippingNo, "shipping_name" to "顺丰速运", "image" to o.goods.get("image").asString)
}

/** Marks a member order shipped (the shop's back office; for tests). */
fun memberOrderShipped(s: ShopServer, orderId: Int, code: String, no: String) {
    val o = s.state("member") { MemberState(s) }.memberOrders.first { it.id == orderId }
    o.shippingStatus = 1; o.orderStatus = 2; o.shippingCode = code; o.shippingNo = no
}
