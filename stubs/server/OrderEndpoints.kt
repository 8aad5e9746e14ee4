// Stand-in shop server: the order endpoints (checkout, pay, orders, after-sale, addresses, group-buy
// orders). Orders live in state "orders" as maps in the JSON shape the app's entities read; goods
// come from the home catalogue (goodsById/specPriceOf/shopById in HomeEndpoints.kt). Pay requests
// for WeChat Pay, Alipay and bank quick pay are only created: such orders stay unpaid until a
// test calls markOrderPaid. Balance pay is the server's own work.
package shopstub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.RoundingMode

typealias Row = MutableMap<String, Any?>

fun ShopServer.orders(): MutableList<Row> = state("orders") { ArrayList<Row>() }
fun ShopServer.addresses(): MutableList<Row> = state("addresses") { ArrayList<Row>() }
fun ShopServer.bankCards(): MutableList<Row> = state("bank_cards") { ArrayList<Row>() }
fun ShopServer.refunds(): MutableList<Row> = state("refunds") { ArrayList<Row>() }
/** Pay requests handed to WeChat/Alipay/bank quick pay (never completed here). */
fun ShopServer.payRequests(): MutableList<Row> = state("pay_requests") { ArrayList<Row>() }
private fun ShopServer.usedCoupons(): MutableSet<String> = state("used_coupons") { HashSet<String>() }
private fun ShopServer.orderSeed(): JsonObject = seed.getAsJsonObject("order")

private fun money(v: Any?): BigDecimal = (v?.toString()?.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP)
private fun now(): Long = System.currentTimeMillis() / 1000
private fun Row.id(): Int = (this["id"] as Number).toInt()
@Suppress("UNCHECKED_CAST")
private fun Row.goodsRows(): MutableList<Row> = this["order_goods"] as MutableList<Row>

/** Marks the orders paid under [orderSn] (an order's own sn or the sn of one checkout), as the pay host would confirm. */
fun ShopServer.markOrderPaid(orderSn: String, payName: String = "在线支付") {
    orders().filter { it["order_sn"] == orderSn || it["pay_sn"] == orderSn }.forEach { o ->
        o["pay_status"] = "1"; o["pay_time"] = now().toString(); o["pay_name"] = payName
        if (o["group"] == true) joinGroup(o)
    }
}

/** The shop ships [orderId] with [shippingNo] and records its first tracking line for queryShipping. */
fun ShopServer.shipOrder(orderId: Int, shippingNo: String = "SF" + orderId, code: String = "shunfeng") {
    val o = orders().first { it.id() == orderId }
    val company = orderSeed().getAsJsonArray("delivery").map { it.asJsonObject }.firstOrNull { it.str("code") == code }
    o["shipping_status"] = "1"; o["shipping_no"] = shippingNo; o["shipping_code"] = code
    o["shipping_name"] = company?.str("name") ?: code
    @Suppress("UNCHECKED_CAST")
    val lines = state("shipping") { HashMap<String, List<Map<String, Any?>>>() } as MutableMap<String, List<Map<String, Any?>>>
    lines[shippingNo] = listOf(mapOf("time" to "2026-01-01 10:00:00", "ftime" to "2026-01-01 10:00:00", "context" to "商家已发货"))
}

/** The shop answers an after-sale request: 1 passes it (a return then needs the goods sent back), -1 denies it. */
fun ShopServer.reviewRefund(orderId: Int, goodsId: Int, status: Int) {
    val r = refunds().last { it["order_id"] == orderId && it["goods_id"] == goodsId }
    r["status"] = status
    r["need_send"] = status == 1 && r["type"] == 2
    if (status == -1) setRefundStatus(orderId, goodsId, 3)
}

private fun ShopServer.setRefundStatus(orderId: Int, goodsId: Int, status: Int) {
    orders().first { it.id() == orderId }.goodsRows().filter { it["goods_id"] == goodsId }.forEach { it["refund_status"] = status }
}

/** A paid group order joins its group (or opens one); a full group succeeds for every member. */
private fun ShopServer.joinGroup(o: Row) {
    if (o["order_type"] != 1) return
    val groupId = (o["group_id"] as? Int)?.takeIf { it > 0 } ?: o.id()
    o["group_id"] = groupId
    o["status"] = 10
    o["group_end"] = orders().firstOrNull { it !== o && it["group_id"] == groupId && it["group_end"] != null }?.get("group_end")
        ?: groupEnd(o.goodsRows()[0]["goods_id"] as Int, groupId)
    val members = orders().filter { it["group"] == true && it["group_id"] == groupId && it["pay_status"] == "1" }
    val need = groupPeople(o)
    if (members.size + seededMembers(o, groupId) >= need) members.forEach { it["status"] = 20 }
    members.forEach { it["people"] = need.toString() }
}

/** A forming group whose end has passed without enough members fails (status 30) for each member. */
private fun ShopServer.failExpiredGroups() =
    orders().filter { it["status"] == 10 && (it["group_end"] as? Long ?: Long.MAX_VALUE) <= now() }.forEach { it["status"] = 30 }

private fun ShopServer.groupPeople(o: Row): Int =
    groupGoodsById(o.goodsRows()[0]["goods_id"] as Int)?.int("people") ?: orderSeed().get("group_people").asInt

/** Members of a group opened before this server's state (the group part's seed "groups"): people less the places left. */
private fun ShopServer.seededMembers(o: Row, groupId: Int): Int =
    groupGoodsById(o.goodsRows()[0]["goods_id"] as Int)?.getAsJsonArray("groups")?.map { it.asJsonObject }
        ?.firstOrNull { it.int("id") == groupId }?.let { groupPeople(o) - it.int("diff") } ?: 0

private fun ShopServer.userMoney(u: User): BigDecimal = money(u.fields["money"])

private fun ShopServer.order(req: Req, u: User, group: Boolean = false): Row {
    failExpiredGroups()
    return orders().firstOrNull { it.id() == req.int("order_id") && it["user_id"] == u.id && it["deleted"] != true && it["group"] == group }
        ?: throw ApiError(0, "订单不存在")
}

/** One goods line of an order: price from its spec when it has one. */
private fun ShopServer.goodsLine(goodsId: Int, itemId: Int, num: Int, cartId: String = "", groupPrice: Boolean = false): Row {
    val g = goodsById(goodsId) ?: throw ApiError(0, "商品不存在")
    val spec = if (itemId > 0) specPriceOf(g, itemId) ?: throw ApiError(0, "规格不存在") else null
    val stock = spec?.int("store_count") ?: g.int("store_count")
    if (num < 1) throw ApiError(0, "购买数量有误")
    if (num > stock) throw ApiError(0, "库存不足")
    val gg = if (groupPrice) groupGoodsById(goodsId) else null
    val base = money(spec?.str("price") ?: g.str("price"))
    val price = if (gg != null) (base - (money(g.str("price")) - money(gg.str("group_price")))).max(BigDecimal.ZERO) else base
    return linkedMapOf(
        "cart_id" to cartId, "item_id" to (if (itemId > 0) itemId.toString() else ""), "goods_id" to goodsId,
        "goods_name" to g.str("goods_name"), "image" to g.str("image"), "goods_num" to num,
        "goods_price" to price.toPlainString(), "spec_key_name" to (spec?.str("key_name") ?: ""),
        "share_earn" to g.str("share_earn"), "shop_id" to g.int("shop_id"), "refund_status" to 0
    )
}

private fun lineTotal(lines: List<Row>): BigDecimal = lines.fold(BigDecimal.ZERO) { a, l -> a + money(l["goods_price"]) * BigDecimal(l["goods_num"] as Int) }

/** Unused coupons of [u] for [shopId] (0 = platform) whose condition [total] meets. */
private fun ShopServer.couponsFor(u: User, shopId: Int, total: BigDecimal): List<Map<String, Any?>> =
    orderSeed().getAsJsonArray("coupons").map { it.asJsonObject }
        .filter { it.int("shop_id") == shopId && "${u.id}:${it.int("coupon_id")}" !in usedCoupons() && money(it.str("condition")) <= total }
        .map { c ->
            mapOf("coupon_id" to c.int("coupon_id"), "name" to c.str("name"), "money" to money(c.str("money")).toDouble(),
                "condition" to money(c.str("condition")).toDouble(), "type_text" to "满减券",
                "use_type_text" to (if (shopId == 0) "全平台" else "本店"), "use_start_time_text" to c.str("start"), "use_end_time_text" to c.str("end"))
        }

private fun ShopServer.useCoupon(u: User, couponId: Int, shopId: Int, total: BigDecimal): BigDecimal {
    if (couponId == 0) return BigDecimal.ZERO
    val c = couponsFor(u, shopId, total).firstOrNull { it["coupon_id"] == couponId } ?: throw ApiError(0, "优惠券不可用")
    usedCoupons() += "${u.id}:$couponId"
    return money(c["money"])
}

private fun ShopServer.addressOf(u: User, id: Int): Row? =
    addresses().filter { it["user_id"] == u.id }.let { list -> if (id > 0) list.firstOrNull { it.id() == id } else list.firstOrNull { it["is_default"] == true } }

private fun addressEntity(a: Row): Map<String, Any?> =
    mapOf("id" to a["id"], "consignee" to a["consignee"], "mobile" to a["mobile"], "full_address" to a["full_address"], "is_default" to a["is_default"])

/** The cart lines of [u] named by [cartIds] (the cart part's state, see CartEndpoints.kt). */
private fun ShopServer.cartRows(u: User, cartIds: List<String>): List<CartLine> =
    cartIds.map { id -> cartOf(u.id).firstOrNull { it.id.toString() == id } ?: throw ApiError(0, "购物车商品不存在") }

/** The checkout preview (OrderSubmitDetailEntity) of goods lines grouped by shop. */
private fun ShopServer.preview(u: User, lines: List<Row>, addressId: Int, shareId: Int): Map<String, Any?> {
    val shops = lines.groupBy { it["shop_id"] as Int }.map { (shopId, goods) ->
        val shop = shopById(shopId)
        val total = lineTotal(goods)
        linkedMapOf("shop_id" to shopId, "shop_name" to (shop?.str("shop_name") ?: ""), "shop_img" to (shop?.str("shop_img") ?: ""),
            "is_free_shipping" to true, "shop_shipping_fee" to 0.0, "shop_total_num" to goods.sumOf { it["goods_num"] as Int },
            "shop_total_fee" to total.toDouble(), "knock_price" to "0", "goods_list" to goods, "coupon_list" to couponsFor(u, shopId, total))
    }
    val total = lineTotal(lines)
    return linkedMapOf("share_id" to shareId, "goods_total_num" to lines.sumOf { it["goods_num"] as Int }, "goods_total_fee" to total.toDouble(),
        "coupon_list" to couponsFor(u, 0, total), "cart_list" to shops, "address" to addressOf(u, addressId)?.let { addressEntity(it) })
}

private fun ShopServer.newOrder(u: User, a: Row, shopId: Int, lines: List<Row>, coupon: BigDecimal, note: String, group: Boolean): Row {
    val shop = shopById(shopId)
    val goodsFee = lineTotal(lines)
    val amount = (goodsFee - coupon).max(BigDecimal.ZERO)
    val id = nextId()
    lines.forEach { l -> goodsById(l["goods_id"] as Int)?.let { g ->
        val spec = (l["item_id"] as String).toIntOrNull()?.let { specPriceOf(g, it) } ?: g
        spec.addProperty("store_count", spec.int("store_count") - (l["goods_num"] as Int))
    } }
    return linkedMapOf(
        "id" to id, "user_id" to u.id, "group" to group, "order_sn" to "SN$id", "pay_sn" to "SN$id",
        "order_status" to "0", "pay_status" to "0", "shipping_status" to "0", "order_type" to 0, "status" to 0, "people" to "",
        "consignee" to a["consignee"], "mobile" to a["mobile"], "full_address" to a["full_address"],
        "goods_price" to goodsFee.toPlainString(), "shipping_price" to "0.00", "coupon_price" to coupon.toPlainString(),
        "order_amount" to amount.toPlainString(), "total_amount" to amount.toPlainString(), "knock_price" to "0.00",
        "createtime" to now().toString(), "pay_time" to "", "confirm_time" to "", "pay_name" to "", "user_note" to note,
        "shipping_code" to "", "shipping_no" to "", "shipping_name" to "", "share_url" to "${baseUrl}group?order_id=$id",
        "shops" to mapOf("id" to shopId, "shop_name" to (shop?.str("shop_name") ?: ""), "shop_img" to (shop?.str("shop_img") ?: "")),
        "order_goods" to lines.map { LinkedHashMap(it) }.toMutableList(), "total_goods_num" to lines.sumOf { it["goods_num"] as Int }
    ).also { orders() += it }
}

private fun ShopServer.listEntity(o: Row): Map<String, Any?> = LinkedHashMap(o).apply {
    put("order_goods", o.goodsRows().map { LinkedHashMap(it).apply { put("people", o["people"]) } })
}

private fun ShopServer.detailEntity(o: Row): Map<String, Any?> = listEntity(o) + mapOf(
    "order_info" to listOf("订单编号：${o["order_sn"]}", "下单时间：${o["createtime"]}") +
        (if (o["pay_status"] == "1") listOf("支付方式：${o["pay_name"]}") else emptyList()),
    "progress" to (if (o["order_type"] == 1) mapOf("people" to groupPeople(o).toString(),
        "actual_people" to (orders().count { it["group"] == true && it["group_id"] == o["group_id"] && it["pay_status"] == "1" } + seededMembers(o, o["group_id"] as Int)).toString(),
        "end_time" to ((o["group_end"] as? Long ?: now()) - now()).coerceAtLeast(0), "status" to o["status"]) else null)
)

/** Pays [orders] (all unpaid ones of one checkout) with [payType]. */
private fun ShopServer.pay(u: User, sel: List<Row>, sn: String, payType: String, bankId: String): Map<String, Any?> {
    if (sel.isEmpty()) throw ApiError(0, "订单不存在")
    if (sel.any { it["order_status"] == "3" }) throw ApiError(0, "订单已取消")
    if (sel.any { it["pay_status"] == "1" }) throw ApiError(0, "订单已支付")
    val amount = sel.fold(BigDecimal.ZERO) { a, o -> a + money(o["order_amount"]) }
    val request = linkedMapOf<String, Any?>("order_sn" to sn, "pay_type" to payType, "amount" to amount.toPlainString(), "user_id" to u.id)
    // Only "user_money" settles inside this server, through markOrderPaid. The WeChat and Alipay
    // payloads carry a fixed "standin" sign rather than a signature made with the merchant key,
    // which the real pay services require. Those orders stay unpaid until a test calls
    // markOrderPaid with this sn.
    val payInfo: Any = when (payType) {
        "user_money" -> {
            if (userMoney(u) < amount) throw ApiError(0, "余额不足")
            u.fields["money"] = (userMoney(u) - amount).toPlainString()
            markOrderPaid(sn, "余额支付")
            ""
        }
        "wechat" -> mapOf("appid" to "wxstandin", "partnerid" to "1900000109", "prepayid" to "wx$sn${nextId()}",
            "package" to "Sign_WXPay", "noncestr" to "n${nextId()}", "timestamp" to now().toString(), "sign" to "standin")
        "alipay" -> "app_id=standin&biz_content=%7B%22out_trade_no%22%3A%22$sn%22%2C%22total_amount%22%3A%22$amount%22%7D&method=alipay.trade.app.pay&sign=standin"
        "ysepay" -> {
            val card = bankCards().firstOrNull { it["user_id"] == u.id && it["id"] == bankId } ?: throw ApiError(0, "请选择银行卡")
            val paysn = "P${nextId()}"
            // No SMS is sent, unlike a real quick-pay charge. The code is kept in smsCodes under
            // the card's mobile and on the pay request, and fastConfirm compares it with the one
            // the app submits.
            val code = (100000 + java.util.Random().nextInt(900000)).toString()
            smsCodes[card["mobile"] as String] = code
            request["paysn"] = paysn; request["code"] = code
            val fast = mapOf("code" to "10000", "msg" to "Success", "need_sms_confirm" to "1", "out_trade_no" to sn, "pay_status" to "0",
                "paysn" to paysn, "total_amount" to amount.toPlainString(), "trade_no" to "", "trade_status" to "WAIT_BUYER_PAY")
            mapOf("isNeedPay" to "1", "payType" to payType, "ysepay_trusteeship_fastPay_response" to fast,
                "prepay_id" to mapOf("sign" to "standin", "ysepay_trusteeship_fastPay_response" to fast))
        }
        else -> throw ApiError(0, "不支持的支付方式")
    }
    if (payType != "user_money") payRequests() += request
    return mapOf("isNeedPay" to (payType != "user_money"), "payInfo" to payInfo, "order_sn" to sn, "payType" to payType)
}

fun orderEndpoints(s: ShopServer) {
    s.onReset { s.orders(); s.addresses() }
    val region = { s.orderSeed().getAsJsonArray("region").map { it.asJsonObject } }

    s.handle("api/user/tradeConfig") { req -> mapOf("is_open_balance_pay" to 1, "money" to s.userMoney(req.user()).toPlainString()) }

    // ---- checkout
    s.handle("api/cart/buyNow") { req ->
        val u = req.user()
        s.preview(u, listOf(s.goodsLine(req.int("goods_id"), req.int("item_id", 0), req.int("goods_num"))), req.int("address_id", 0), req.int("share_id", 0))
    }
    s.handle("api/cart/settlement") { req ->
        val u = req.user()
        val ids = req.str("cart_ids").split(',').filter { it.isNotBlank() }
        val lines = s.cartRows(u, ids).map { c -> s.goodsLine(c.goodsId, c.itemId, c.number, c.id.toString()) }
        s.preview(u, lines, req.int("address_id", 0), 0)
    }
    s.handle("api/order/submitOrder") { req ->
        val u = req.user()
        val a = s.addressOf(u, req.int("address_id", 0)) ?: throw ApiError(0, "请选择收货地址")
        val shops = JsonParser.parseString(req.str("cart_list")).asJsonArray.map { it.asJsonObject }
        if (shops.isEmpty()) throw ApiError(0, "请选择商品")
        val perShop = shops.map { sh ->
            val cartIds = sh.str("cart_ids").split(',').filter { it.isNotBlank() }
            val lines = if (cartIds.isNotEmpty()) s.cartRows(u, cartIds).map { c -> s.goodsLine(c.goodsId, c.itemId, c.number, c.id.toString()) }
            else listOf(s.goodsLine(sh.int("goods_id"), sh.int("item_id"), sh.int("goods_num")))
            Triple(sh, lines, cartIds)
        }
        val platform = s.useCoupon(u, req.int("coupon_id", 0), 0, perShop.fold(BigDecimal.ZERO) { t, p -> t + lineTotal(p.second) })
        val sn = "PS${s.nextId()}"
        val created = perShop.mapIndexed { i, (sh, lines, cartIds) ->
            val coupon = s.useCoupon(u, sh.int("coupon_id"), sh.int("shop_id"), lineTotal(lines)) + (if (i == 0) platform else BigDecimal.ZERO)
            s.cartOf(u.id).removeAll { it.id.toString() in cartIds }
            s.newOrder(u, a, sh.int("shop_id"), lines, coupon, sh.str("user_note"), false).also { it["pay_sn"] = sn }
        }
        if (created.size == 1) created[0]["pay_sn"] = created[0]["order_sn"]
        val total = created.fold(BigDecimal.ZERO) { t, o -> t + money(o["order_amount"]) }
        mapOf("order_amount" to total.toDouble(), "order_sn" to created[0]["pay_sn"], "orderId" to created[0]["id"], "order_id" to created[0]["id"])
    }
    s.handle("api/order/payOrder") { req ->
        val u = req.user()
        val sn = req.opt("order_sn")?.takeIf { it != "0" }
        val mine = s.orders().filter { it["user_id"] == u.id && it["group"] == false }
        val sel = if (sn != null) mine.filter { it["pay_sn"] == sn || it["order_sn"] == sn } else mine.filter { it.id() == req.int("order_id") }
        s.pay(u, sel, sn ?: sel.firstOrNull()?.get("order_sn") as? String ?: "", req.str("pay_type"), req.opt("bank_id") ?: "")
    }
    s.handle("api/lakala/query") { req ->
        req.user()
        val o = s.orders().firstOrNull { it["order_sn"] == req.str("order_sn") || it["pay_sn"] == req.str("order_sn") } ?: throw ApiError(0, "订单不存在")
        if (o["pay_status"] == "1") Reply(null, "支付成功") else throw ApiError(0, "未支付")
    }

    // ---- bank cards and quick pay
    s.handle("api/user/bank") { req ->
        val u = req.user()
        s.bankCards().filter { it["user_id"] == u.id && it["confirmed"] == true }
            .map { mapOf("id" to it["id"], "protocol_no" to it["protocol_no"], "buyer_card_number" to it["card"], "user_id" to u.id) }
    }
    s.handle("api/user/bindingBank") { req ->
        val u = req.user()
        val mobile = req.str("buyer_mobile")
        if (mobile.length != 11) throw ApiError(0, "手机号有误")
        val id = s.nextId()
        // Card binding through a bank normally texts the code to the given phone. Here the code is
        // only stored in smsCodes and on the card row, and confirmBank checks it against that row.
        val code = (100000 + java.util.Random().nextInt(900000)).toString()
        s.smsCodes[mobile] = code
        s.bankCards() += linkedMapOf("id" to id.toString(), "user_id" to u.id, "name" to req.str("buyer_name"), "card" to req.str("buyer_card_number"),
            "mobile" to mobile, "protocol_no" to "PN$id", "out_trade_no" to "BT$id", "code" to code, "confirmed" to false)
        mapOf("out_trade_no" to "BT$id", "protocol_no" to "")  // no protocol until the SMS code confirms the card
    }
    s.handle("api/user/confirmBank") { req ->
        val u = req.user()
        val card = s.bankCards().firstOrNull { it["user_id"] == u.id && it["out_trade_no"] == req.str("out_trade_no") } ?: throw ApiError(0, "绑卡请求不存在")
        if (card["code"] != req.str("mobile_verify_code")) throw ApiError(0, "验证码错误")
        card["confirmed"] = true
        Reply(null, "绑定成功")
    }
    s.handle("api/user/delBank") { req ->
        val u = req.user()
        if (!s.bankCards().removeIf { it["user_id"] == u.id && it["id"] == req.str("bank_id") }) throw ApiError(0, "银行卡不存在")
        Reply(null, "删除成功")
    }
    // The SMS code is checked; the payment itself is confirmed by the bank later, so the order stays unpaid.
    s.handle("api/user/fastConfirm") { req ->
        val u = req.user()
        val r = s.payRequests().firstOrNull { it["user_id"] == u.id && it["paysn"] == req.str("paysn") && it["order_sn"] == req.str("out_trade_no") }
            ?: throw ApiError(0, "支付请求不存在")
        if (r["code"] != req.str("mobile_verify_code")) throw ApiError(0, "验证码错误")
        r["sms_confirmed"] = true
        Reply(null, "支付处理中")
    }

    // ---- orders (normal and group share the work)
    fun lists(prefix: String, group: Boolean) {
        s.handle("api/$prefix/index") { req ->
            val u = req.user()
            val t = req.opt("type") ?: "all"
            s.failExpiredGroups()
            val list = s.orders().filter { it["user_id"] == u.id && it["group"] == group && it["deleted"] != true }.filter { o ->
                val os = o["order_status"]; val paid = o["pay_status"] == "1"; val shipped = o["shipping_status"] == "1"
                when (t) {
                    "waitpay" -> os == "0" && !paid
                    "waitsend" -> os == "0" && paid && !shipped
                    "waitreceive" -> os == "0" && paid && shipped
                    "finish" -> if (group) o["status"] == 20 || (o["order_type"] == 0 && paid) else os == "2"
                    "processing" -> o["status"] == 10
                    "fail" -> o["status"] == 30
                    else -> true
                }
            }.sortedByDescending { it.id() }
            req.paged(list).map { s.listEntity(it) }
        }
        s.handle("api/$prefix/detail") { req -> s.detailEntity(s.order(req, req.user(), group)) }
        s.handle("api/$prefix/express") { req ->
            if (!group && s.orders().none { it.id() == req.int("order_id") }) s.memberOrderExpress(req.user(), req.int("order_id"))?.let { return@handle it }
            val o = s.order(req, req.user(), group)
            if (o["shipping_status"] != "1") throw ApiError(0, "暂无物流信息")
            mapOf("shipping_code" to o["shipping_code"], "shipping_no" to o["shipping_no"], "shipping_name" to o["shipping_name"], "image" to o.goodsRows()[0]["image"])
        }
        s.handle(if (group) "api/group_order/cancel" else "api/order/cancelOrder") { req ->
            val u = req.user()
            val o = s.order(req, u, group)
            if (o["pay_status"] == "1" || o["order_status"] != "0") throw ApiError(0, "订单不能取消")
            o["order_status"] = "3"
            o.goodsRows().forEach { l -> s.goodsById(l["goods_id"] as Int)?.let { g ->
                val spec = (l["item_id"] as String).toIntOrNull()?.let { specPriceOf(g, it) } ?: g
                spec.addProperty("store_count", spec.int("store_count") + (l["goods_num"] as Int))
            } }
            Reply(null, "订单已取消")
        }
        s.handle("api/$prefix/confirm") { req ->
            val o = s.order(req, req.user(), group)
            if (o["shipping_status"] != "1" || o["order_status"] != "0") throw ApiError(0, "订单未发货")
            o["order_status"] = "2"; o["confirm_time"] = now().toString()
            Reply(null, "已确认收货")
        }
        s.handle("api/$prefix/delete") { req ->
            val o = s.order(req, req.user(), group)
            if (o["order_status"] != "3" && o["order_status"] != "2" && o["status"] != 30) throw ApiError(0, "订单不能删除")
            o["deleted"] = true
            Reply(null, "删除成功")
        }
        s.handle("api/$prefix/submitComment") { req ->
            val u = req.user()
            val o = s.order(req, u, group)
            if (o["order_status"] != "2") throw ApiError(0, "订单未完成")
            if (o["commented"] == true) throw ApiError(0, "已评价")
            val items = if (group) listOf(mapOf("goods_id" to req.int("goods_id"), "goods_rank" to req.int("goods_rank"), "content" to req.str("comment"), "images" to (req.opt("images") ?: "")))
            else JsonParser.parseString(req.str("comment")).asJsonArray.map { it.asJsonObject }.map {
                mapOf("goods_id" to it.int("goods_id"), "goods_rank" to it.int("goods_rank"), "content" to it.str("content"), "images" to it.str("images")) }
            val comments = s.state("comments") { ArrayList<Map<String, Any?>>() }
            items.forEach { c ->
                if (o.goodsRows().none { it["goods_id"] == c["goods_id"] }) throw ApiError(0, "商品不在订单中")
                comments += c + mapOf("user_id" to u.id, "nickname" to u.fields["nickname"], "avatar" to u.fields["avatar"], "order_id" to o.id(), "createtime" to now())
            }
            o["commented"] = true
            Reply(null, "评价成功")
        }
        s.handle("api/$prefix/applyRefund") { req ->
            val o = s.order(req, req.user(), group)
            if (o["pay_status"] != "1" || o["order_status"] == "3") throw ApiError(0, "订单未支付")
            val l = o.goodsRows().firstOrNull { it["goods_id"] == req.int("goods_id") } ?: throw ApiError(0, "商品不在订单中")
            LinkedHashMap(l).apply { put("shipping_fee", "0.00"); put("total_amount", (money(l["goods_price"]) * BigDecimal(l["goods_num"] as Int)).toPlainString()) }
        }
        s.handle("api/$prefix/submitRefund") { req ->
            val u = req.user()
            val o = s.order(req, u, group)
            val goodsId = req.int("goods_id")
            val l = o.goodsRows().firstOrNull { it["goods_id"] == goodsId } ?: throw ApiError(0, "商品不在订单中")
            if (o["pay_status"] != "1") throw ApiError(0, "订单未支付")
            if (l["refund_status"] == 1) throw ApiError(0, "已申请售后")
            val type = req.int("type")
            val id = s.nextId()
            s.refunds() += linkedMapOf("id" to id, "user_id" to u.id, "order_id" to o.id(), "goods_id" to goodsId, "type" to type,
                "goods_status" to req.int("goods_status", 0), "reason" to req.str("reason"), "describe" to (req.opt("describe") ?: ""),
                "images" to (req.opt("images")?.split(',')?.filter { it.isNotBlank() } ?: emptyList<String>()), "status" to 0, "need_send" to false,
                "refund_money" to (money(l["goods_price"]) * BigDecimal(l["goods_num"] as Int)).toPlainString(), "createtime" to now())
            l["refund_status"] = 1
            mapOf("refund_id" to id)
        }
        s.handle("api/$prefix/refundDetail") { req ->
            val u = req.user()
            val o = s.order(req, u, group)
            val r = s.refunds().lastOrNull { it["order_id"] == o.id() && it["goods_id"] == req.int("goods_id") } ?: throw ApiError(0, "售后记录不存在")
            val l = o.goodsRows().first { it["goods_id"] == r["goods_id"] }
            val ra = s.orderSeed().getAsJsonObject("refund_address")
            mapOf("goods_info" to LinkedHashMap(l).apply { put("total_amount", r["refund_money"]) },
                "refund_info" to mapOf("type" to (if (r["type"] == 2) "退货退款" else "仅退款"), "images" to r["images"], "status" to r["status"],
                    "need_send" to r["need_send"], "info" to listOf("退款原因：${r["reason"]}", "退款金额：￥${r["refund_money"]}") +
                        (r["shipping_no"]?.let { listOf("退货单号：$it") } ?: emptyList())),
                "refund_address" to mapOf("detail" to ra.str("detail"), "name" to ra.str("name"), "phone" to ra.str("phone")))
        }
        s.handle("api/$prefix/cancelRefund") { req ->
            val o = s.order(req, req.user(), group)
            val r = s.refunds().lastOrNull { it["order_id"] == o.id() && it["goods_id"] == req.int("goods_id") && (it["status"] as Int) in 0..3 }
                ?: throw ApiError(0, "售后不能撤销")
            r["status"] = -2; r["need_send"] = false
            s.setRefundStatus(o.id(), req.int("goods_id"), 0)
            Reply(null, "已撤销")
        }
        s.handle("api/$prefix/submitDelivery") { req ->
            val o = s.order(req, req.user(), group)
            val r = s.refunds().lastOrNull { it["order_id"] == o.id() && it["goods_id"] == req.int("goods_id") && it["need_send"] == true }
                ?: throw ApiError(0, "无需寄回")
            val code = req.str("code")
            if (s.orderSeed().getAsJsonArray("delivery").none { it.asJsonObject.str("code") == code }) throw ApiError(0, "物流公司不存在")
            r["shipping_code"] = code; r["shipping_no"] = req.opt("shipping_no") ?: req.str("invoice_no"); r["need_send"] = false
            Reply(null, "提交成功")
        }
    }
    lists("order", false)
    lists("group_order", true)

    s.handle("api/order/refundList") { req ->
        val u = req.user()
        req.paged(s.refunds().filter { it["user_id"] == u.id }.sortedByDescending { it.id() }).map { r ->
            val o = s.orders().first { it.id() == r["order_id"] }
            val l = o.goodsRows().first { it["goods_id"] == r["goods_id"] }
            mapOf("id" to r["id"], "order_id" to r["order_id"], "goods_id" to r["goods_id"], "type" to r["type"],
                "type_text" to (if (r["type"] == 2) "退货退款" else "仅退款"), "status" to r["status"], "refund_money" to r["refund_money"],
                "order_goods" to mapOf("goods_id" to l["goods_id"], "goods_name" to l["goods_name"], "spec_key_name" to l["spec_key_name"], "image" to l["image"]),
                "shop" to o["shops"])
        }
    }
    s.handle("api/common/getDelivery") { s.orderSeed().getAsJsonArray("delivery") }

    // ---- group-buy checkout
    s.handle("api/group_order/buy") { req ->
        val u = req.user()
        val line = s.goodsLine(req.int("goods_id"), req.int("item_id", 0), req.int("goods_num"), groupPrice = req.int("type", 1) == 1)
        val total = lineTotal(listOf(line))
        val groupId = req.int("group_id", 0)
        val avatars = s.orders().filter { groupId > 0 && it["group_id"] == groupId && it["pay_status"] == "1" }
            .map { o -> s.users.firstOrNull { it.id == o["user_id"] }?.fields?.get("avatar")?.toString() ?: "" }
        mapOf("share_id" to req.int("share_id", 0), "groups" to avatars, "total_fee" to total.toDouble(), "total_num" to line["goods_num"],
            "coupon_list" to s.couponsFor(u, 0, total), "goods" to line, "address" to s.addressOf(u, 0)?.let { addressEntity(it) })
    }
    s.handle("api/group_order/submitOrder") { req ->
        val u = req.user()
        val a = s.addressOf(u, req.int("address_id", 0)) ?: throw ApiError(0, "请选择收货地址")
        val type = req.int("type", 1)
        val groupId = req.int("group_id", 0)
        val seeded = s.groupGoodsById(req.int("goods_id"))?.getAsJsonArray("groups")?.any { it.asJsonObject.int("id") == groupId && it.asJsonObject.int("diff") > 0 } == true
        if (groupId > 0 && !seeded && s.orders().none { it["group_id"] == groupId && it["status"] == 10 }) throw ApiError(0, "拼团不存在或已结束")
        val line = s.goodsLine(req.int("goods_id"), req.opt("item_id")?.toIntOrNull() ?: 0, req.int("goods_num"), groupPrice = type == 1)
        val coupon = s.useCoupon(u, req.int("coupon_id", 0), 0, lineTotal(listOf(line)))
        val o = s.newOrder(u, a, line["shop_id"] as Int, listOf(line), coupon, req.opt("user_note") ?: "", true)
        o["order_type"] = type; o["group_id"] = groupId
        mapOf("order_amount" to money(o["order_amount"]).toDouble(), "order_sn" to o["order_sn"], "orderId" to o["id"], "order_id" to o["id"])
    }
    s.handle("api/group_order/payOrder") { req ->
        val u = req.user()
        val sel = s.orders().filter { it["user_id"] == u.id && it["group"] == true && (it.id() == req.int("order_id", 0) || it["order_sn"] == req.opt("order_sn")) }
        s.pay(u, sel, sel.firstOrNull()?.get("order_sn") as? String ?: "", req.str("pay_type"), "")
    }

    // ---- addresses
    fun areaNames(p: Int, c: Int, d: Int): String {
        val prov = region().firstOrNull { it.int("provinceId") == p } ?: throw ApiError(0, "请选择所在地区")
        val city = prov.getAsJsonArray("citys").map { it.asJsonObject }.firstOrNull { it.int("cityId") == c } ?: throw ApiError(0, "请选择所在地区")
        val area = city.getAsJsonArray("areas").map { it.asJsonObject }.firstOrNull { it.int("id") == d } ?: throw ApiError(0, "请选择所在地区")
        return prov.str("provinceName") + city.str("cityName") + area.str("areaName")
    }
    fun mineAddress(req: Req): Row = s.addressOf(req.user(), req.int("id")).takeIf { req.int("id") > 0 } ?: throw ApiError(0, "地址不存在")
    fun setDefault(u: User, a: Row) = s.addresses().filter { it["user_id"] == u.id }.forEach { it["is_default"] = it === a }
    s.handle("api/user/addressList") { req -> val u = req.user(); s.addresses().filter { it["user_id"] == u.id }.map { addressEntity(it) } }
    s.handle("api/user/addressDetail") { req -> mineAddress(req) - "user_id" }
    s.handle("api/user/getDefaultAddress") { req -> s.addressOf(req.user(), 0)?.let { addressEntity(it) } }
    s.handle("api/user/saveAddress") { req ->
        val u = req.user()
        val mobile = req.str("mobile")
        if (!mobile.matches(Regex("1\\d{10}"))) throw ApiError(0, "手机号有误")
        val full = areaNames(req.int("province"), req.int("city"), req.int("district"))
        val a = if (req.int("id", 0) > 0) mineAddress(req) else linkedMapOf<String, Any?>("id" to s.nextId(), "user_id" to u.id).also { s.addresses() += it }
        a.putAll(mapOf("consignee" to req.str("consignee"), "mobile" to mobile, "gender" to req.int("gender", 1), "province" to req.int("province"),
            "city" to req.int("city"), "district" to req.int("district"), "address" to req.str("address"), "full_address" to full + req.str("address")))
        if (req.int("is_default", 0) == 1 || s.addresses().none { it["user_id"] == u.id && it["is_default"] == true }) setDefault(u, a) else a.putIfAbsent("is_default", false)
        Reply(mapOf("id" to a["id"]), "保存成功")
    }
    s.handle("api/user/delAddress") { req ->
        val u = req.user()
        val a = mineAddress(req)
        s.addresses().remove(a)
        if (a["is_default"] == true) s.addresses().firstOrNull { it["user_id"] == u.id }?.let { setDefault(u, it) }
        Reply(null, "删除成功")
    }
    s.handle("api/user/updateDefaultAddress") { req ->
        val u = req.user()
        val a = mineAddress(req)
        if (req.int("is_default", 1) == 1) setDefault(u, a) else a["is_default"] = false
        Reply(null, "设置成功")
    }
}
