// Stand-in shop server: the mine endpoints (account page, profile, collections, coupons, browsing
// history, notifications, settings, security, referrer, balance recharge / withdrawals / logs).
// Seed "mine": coupon_center [ {id, name, money, condition, area 1 all / 2 goods / 3 shop, use_type, params,
// start, end} ], notices [ {id, title, content, create_time} ], guides [ {id, title, image, desc} ], about_us,
// invite_background, withdraw {is_open, service_ratio, min_cash, max_cash} (balance and member earnings).
// State "mine": per user id: claimed coupons, visits (recorded by recordVisit), money log, withdrawals, recharges.
package shopstub

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

class MineState {
    val claimed = HashMap<Int, LinkedHashSet<Int>>()
    val visits = HashMap<Int, MutableList<MutableMap<String, Any?>>>()
    val moneyLog = HashMap<Int, MutableList<Map<String, Any?>>>()
    /** Withdrawals; "member" true for member earnings, false for the balance. */
    val withdrawals = HashMap<Int, MutableList<MutableMap<String, Any?>>>()
    val recharges = HashMap<Int, MutableList<MutableMap<String, Any?>>>()
    val withdrawTokens = HashMap<Int, String>()
}

fun ShopServer.mine(): MineState = state("mine") { MineState() }

private fun mineTime(t: Long = System.currentTimeMillis()): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(t))
private fun mineMoney(v: Any?): BigDecimal = (v?.toString()?.toBigDecimalOrNull() ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP)

/** Records that [u] opened goods [goodsId] (newest first, one row per goods). */
fun ShopServer.recordVisit(u: User, goodsId: Int) {
    val list = mine().visits.getOrPut(u.id) { ArrayList() }
    list.removeIf { it["goods_id"] == goodsId }
    list.add(0, mutableMapOf("id" to nextId(), "goods_id" to goodsId))
}

/** What [u] has withdrawn of member earnings so far. */
fun ShopServer.memberWithdrawn(u: User): BigDecimal =
    mine().withdrawals[u.id].orEmpty().filter { it["member"] == true }.fold(BigDecimal.ZERO) { a, w -> a + mineMoney(w["amount"]) }

/** Adds [delta] to the user's balance and logs it under [memo] (BalanceListEntity). */
fun ShopServer.mineAddMoney(u: User, delta: BigDecimal, memo: String) {
    u.fields["money"] = (mineMoney(u.fields["money"]) + delta).setScale(2, RoundingMode.HALF_UP).toPlainString()
    mine().moneyLog.getOrPut(u.id) { ArrayList() }.add(0, mapOf(
        "money" to delta.setScale(2, RoundingMode.HALF_UP).toPlainString(), "memo" to memo, "createtime" to mineTime()))
}

/** The pay host confirms recharge [sn]: the balance grows (only a test calls this). */
fun ShopServer.markRechargePaid(sn: String) {
    val (uid, r) = mine().recharges.entries.firstNotNullOf { (k, v) -> v.firstOrNull { it["sn"] == sn }?.let { k to it } }
    if (r["status"] == 1) return
    r["status"] = 1; r["status_text"] = "充值成功"; r["paytime"] = mineTime()
    users.firstOrNull { it.id == uid }?.let { mineAddMoney(it, mineMoney(r["money"]), "余额充值") }
}

fun mineEndpoints(s: ShopServer) {
    val seed = { s.seed.getAsJsonObject("mine") }
    val orderSeed = { s.seed.getAsJsonObject("order") }

    fun goodsCard(g: JsonObject) = mapOf(
        "id" to g.int("id"), "shop_id" to g.int("shop_id"), "goods_name" to g.str("goods_name"), "market_price" to g.str("market_price"),
        "price" to g.str("price"), "image" to g.str("image"), "is_new" to g.str("is_new"), "share_earn" to g.str("share_earn"),
        "share_content" to g.str("goods_name"), "share_images" to listOf(g.str("image")), "shop_name" to (s.shopById(g.int("shop_id"))?.str("shop_name") ?: ""),
        "share_switch" to 1, "share_url" to "${s.baseUrl}goods?goods_id=${g.int("id")}")

    /** UserInfoEntity with the profile fields the mine screens show. */
    fun info(u: User): Map<String, Any?> = userInfo(u) + mapOf(
        "gender" to (u.fields["gender"] ?: "保密"), "area" to (u.fields["area"] ?: "未设置"), "birthday" to (u.fields["birthday"] ?: ""),
        "valid_time_text" to (u.fields["valid_time_text"] ?: ""), "money" to mineMoney(u.fields["money"]).toPlainString(),
        "province" to (u.fields["province"] ?: 0), "city" to (u.fields["city"] ?: 0), "district" to (u.fields["district"] ?: 0))

    // ---- account page and profile
    s.handle("api/user/index") { req ->
        val u = req.user()
        val mine = s.orders().filter { it["user_id"] == u.id && it["order_status"] != "3" }
        mapOf(
            "userInfo" to info(u), "isMember" to isMember(u), "share_url" to "${s.baseUrl}invite?code=${u.fields["invite_code"]}",
            "wait_pay" to mine.count { it["pay_status"] == "0" },
            "wait_send" to mine.count { it["pay_status"] == "1" && it["shipping_status"] == "0" },
            "wait_receive" to mine.count { it["shipping_status"] == "1" && it["order_status"] == "0" },
            "invite_friends_background" to seed().str("invite_background"))
    }

    s.handle("api/user/profile") { req ->
        val u = req.user()
        val nickname = req.str("nickname").trim()
        if (nickname.isEmpty()) throw ApiError(0, "昵称不能为空")
        u.fields["nickname"] = nickname
        req.opt("birthday")?.let { u.fields["birthday"] = it }
        u.fields["gender"] = when (req.opt("gender")) { "1" -> "男"; "2" -> "女"; else -> "保密" }
        val (p, c, d) = Triple(req.int("province", 0), req.int("city", 0), req.int("district", 0))
        if (p > 0) {
            val prov = orderSeed().getAsJsonArray("region").map { it.asJsonObject }.firstOrNull { it.int("provinceId") == p }
            val city = prov?.getAsJsonArray("citys")?.map { it.asJsonObject }?.firstOrNull { it.int("cityId") == c }
            val area = city?.getAsJsonArray("areas")?.map { it.asJsonObject }?.firstOrNull { it.int("id") == d }
                ?: throw ApiError(0, "地区不正确")
            u.fields["province"] = p; u.fields["city"] = c; u.fields["district"] = d
            u.fields["area"] = prov.str("provinceName") + city.str("cityName") + area.str("areaName")
        }
        req.opt("avatar")?.let { u.fields["avatar"] = if (it.startsWith("http")) it else s.baseUrl.trimEnd('/') + it }
        Reply(null, "修改成功", extra = mapOf("userAvatar" to u.fields["avatar"]))
    }

    // ---- collections: goods from the product part's collects, shops from the home part's follows
    @Suppress("UNCHECKED_CAST")
    fun goodsCollects(u: User): LinkedHashSet<Int> =
        s.state("product.collects") { HashMap<Int, LinkedHashSet<Int>>() }.getOrPut(u.id) { LinkedHashSet() }
    fun shopFollows() = s.state("home.follows") { HashMap<Int, HashSet<Int>>() }

    s.handle("api/user/collectList") { req ->
        val u = req.user()
        if (req.opt("type") == "shops") {
            req.paged(s.shops().filter { u.id in shopFollows()[it.int("id")].orEmpty() }).map { sh ->
                val goods = s.goods().filter { it.int("shop_id") == sh.int("id") }
                mapOf("id" to sh.int("id"), "type" to 0, "shops" to mapOf(
                    "id" to sh.int("id"), "shop_name" to sh.str("shop_name"), "shop_img" to sh.str("shop_img"), "goods_count" to goods.size,
                    "collect_count" to sh.int("collect_count") + shopFollows()[sh.int("id")].orEmpty().size, "week_new" to goods.any { it.str("is_new") == "1" },
                    "goods" to goods.take(4).map { mapOf("id" to it.int("id"), "shop_id" to it.int("shop_id"), "image" to it.str("image")) }))
            }
        } else req.paged(goodsCollects(u).toList().reversed().mapNotNull { s.goodsById(it) }).map {
            mapOf("id" to it.int("id"), "type" to 0, "goods" to goodsCard(it))
        }
    }

    s.handle("api/user/cancelCollect") { req ->
        val u = req.user()
        val ids = req.str("collect_id").split(',').mapNotNull { it.trim().toIntOrNull() }
        if (ids.isEmpty()) throw ApiError(0, "请选择要取消的收藏")
        if (req.opt("type") == "shops") ids.forEach { shopFollows()[it]?.remove(u.id) } else goodsCollects(u).removeAll(ids.toSet())
        Reply(null, "取消收藏成功")
    }

    // ---- coupons: the centre's coupons a user claimed, plus the order part's checkout coupons everyone holds
    val today = { SimpleDateFormat("yyyy-MM-dd").format(Date()) }
    fun centre() = seed().getAsJsonArray("coupon_center").map { it.asJsonObject }
    fun couponEntity(c: JsonObject, got: Boolean) = mapOf(
        "id" to c.int("id"), "name" to c.str("name"), "money" to c.str("money").toDouble(), "condition" to c.str("condition").toDouble(),
        "type_text" to "满减券", "use_type_text" to when (c.int("area")) { 2 -> "单品券"; 3 -> "店铺券"; else -> "全场券" },
        "use_type" to c.str("use_type"), "params" to c.int("params"), "use_start_time_text" to c.str("start"), "use_end_time_text" to c.str("end"),
        "is_get" to got, "isSelect" to false, "use_type_long_text" to when (c.int("area")) { 2 -> "仅限指定商品使用"; 3 -> "仅限指定店铺使用"; else -> "全场通用" })
    fun userCoupons(u: User): List<Pair<JsonObject, String>> {
        val used = s.state("used_coupons") { HashSet<String>() }
        val held = orderSeed().getAsJsonArray("coupons").map { it.asJsonObject }.map { c ->
            JsonObject().apply {
                addProperty("id", c.int("coupon_id")); addProperty("name", c.str("name")); addProperty("money", c.str("money"))
                addProperty("condition", c.str("condition")); addProperty("area", if (c.int("shop_id") == 0) 1 else 3)
                addProperty("use_type", if (c.int("shop_id") == 0) "" else "3"); addProperty("params", c.int("shop_id"))
                addProperty("start", "2026-01-01"); addProperty("end", "2099-12-31")
            }
        } + centre().filter { it.int("id") in s.mine().claimed[u.id].orEmpty() }
        return held.map { c ->
            c to when { "${u.id}:${c.int("id")}" in used -> "1"; c.str("end") < today() -> "2"; else -> "0" }
        }
    }

    s.handle("api/coupon/userCouponList") { req ->
        val u = req.user()
        val useType = req.int("useType", 0); val history = req.int("apiType", 0) == 1; val status = req.int("status", 0)
        req.paged(userCoupons(u).filter { (c, st) ->
            (useType == 0 || c.int("area") == useType) && if (history) st == status.toString() else st == "0"
        }).map { (c, st) ->
            mapOf("id" to c.int("id"), "status" to st, "isGet" to true, "status_text" to when (st) { "1" -> "已使用"; "2" -> "已过期"; else -> "未使用" },
                "coupon" to couponEntity(c, true))
        }
    }

    s.handle("api/coupon/couponCenterList") { req ->
        val claimed = req.userOrNull()?.let { s.mine().claimed[it.id] }.orEmpty()
        val useType = req.int("useType", 0)
        req.paged(centre().filter { (useType == 0 || it.int("area") == useType) && it.str("end") >= today() })
            .map { couponEntity(it, it.int("id") in claimed) }
    }

    s.handle("api/coupon/getCoupon") { req ->
        val u = req.user()
        val c = centre().firstOrNull { it.int("id") == req.int("id") } ?: throw ApiError(0, "优惠券不存在")
        if (c.str("end") < today()) throw ApiError(0, "优惠券已过期")
        if (!s.mine().claimed.getOrPut(u.id) { LinkedHashSet() }.add(c.int("id"))) throw ApiError(0, "您已领取过该优惠券")
        Reply(null, "领取成功")
    }

    // ---- browsing history
    s.handle("api/user/visitLog") { req ->
        val u = req.user()
        req.paged(s.mine().visits[u.id].orEmpty().mapNotNull { v -> s.goodsById(v["goods_id"] as Int)?.let { v to it } }).map { (v, g) ->
            mapOf("id" to v["id"], "goods_id" to g.int("id"), "goods_name" to g.str("goods_name"), "price" to g.str("price"), "image" to g.str("image"),
                "is_new" to g.str("is_new"), "share_earn" to g.str("share_earn"), "market_price" to g.str("market_price"))
        }
    }

    s.handle("api/user/delVisit") { req ->
        val u = req.user()
        val ids = req.str("ids").split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
        if (ids.isEmpty() || s.mine().visits[u.id]?.removeIf { it["id"] in ids } != true) throw ApiError(0, "记录不存在")
        Reply(null, "删除成功")
    }

    // ---- my articles (the find part's articles written by this user)
    s.handle("api/find/userFind") { req ->
        val u = req.user()
        req.paged(s.findArticles().filter { it.user["id"] == u.id }).map { a ->
            mapOf("id" to a.id, "content" to a.content, "images" to (a.images.firstOrNull() ?: ""),
                "goods" to s.goodsById(a.goodsId)?.let { g -> mapOf("id" to g.int("id"), "goods_name" to g.str("goods_name"), "image" to g.str("image"),
                    "market_price" to g.str("market_price"), "price" to g.str("price"), "share_earn" to g.str("share_earn")) })
        }
    }

    // ---- notices, help, about us
    s.handle("api/notify/systemNotify") { req ->
        val u = req.user()
        req.paged(seed().getAsJsonArray("notices").map { it.asJsonObject }.sortedByDescending { it.int("create_time") }).map { n ->
            mapOf("id" to n.int("id"), "title" to n.str("title"), "content" to n.str("content"), "create_time" to n.int("create_time"),
                "user_id" to u.id, "create_time_text" to mineTime(n.int("create_time") * 1000L))
        }
    }
    s.handle("api/article/guideList") { seed().getAsJsonArray("guides") }
    s.handle("api/article/aboutUs") { mapOf("content" to seed().str("about_us")) }

    // ---- settings and security
    s.handle("api/user/logout") { req ->
        val u = req.user()
        // a new token for the same account: the old one no longer logs in
        s.users[s.users.indexOf(u)] = User(u.id, u.mobile, java.util.UUID.randomUUID().toString().replace("-", "")).also { it.fields.putAll(u.fields) }
        Reply(null, "退出成功")
    }
    s.handle("api/user/unsubscribe") { req ->
        s.users.remove(req.user())
        Reply(null, "注销成功")
    }
    s.handle("api/user/security") { req ->
        val u = req.user()
        mapOf("mobile" to u.mobile, "bind_wechat" to (u.fields["wechat_account"] != null))
    }
    s.handle("api/user/bindWechat") { req ->
        val u = req.user()
        // WeChat's own login trades the code for an openid through WeChat's servers. Here the
        // openid is only "wx_" plus the code text, so the same code always names the same WeChat
        // identity.
        val openid = "wx_" + req.str("code")  // the key WeChat login (api/user/third) looks up
        if (s.users.any { it !== u && it.fields["wechat_openid"] == openid }) throw ApiError(0, "该微信已绑定其他账号")
        u.fields["wechat_openid"] = openid; u.fields["wechat_account"] = u.fields["nickname"]?.toString() ?: "微信用户"
        Reply(null, "绑定成功")
    }
    s.handle("api/user/bindAlipay") { req ->
        val u = req.user()
        val name = req.str("name").trim(); val account = req.str("account").trim()
        if (name.isEmpty() || account.isEmpty()) throw ApiError(0, "请填写完整")
        u.fields["alipay_name"] = name; u.fields["alipay_account"] = account
        Reply(null, "绑定成功")
    }

    // ---- referrer
    s.handle("api/user/referrer") { req ->
        val u = req.user()
        val p = (u.fields["pid"] as? Number)?.toInt()?.let { pid -> s.users.firstOrNull { it.id == pid } }
        mapOf("exist_parent" to (p != null), "parent_info" to p?.let {
            mapOf("id" to it.id, "nickname" to it.fields["nickname"], "avatar" to it.fields["avatar"], "mobile" to it.mobile,
                "invite_code" to it.fields["invite_code"].toString())
        })
    }

    // ---- balance: log, recharge (billing: only a pay request), withdrawals of the balance and of member earnings
    s.handle("api/user/moneylog") { req -> req.paged(s.mine().moneyLog[req.user().id].orEmpty()) }

    s.handle("api/user/recharge") { req ->
        val u = req.user()
        val amount = mineMoney(req.opt("money"))
        if (amount <= BigDecimal.ZERO) throw ApiError(0, "请输入正确的充值金额")
        val payType = req.str("payType")
        val sn = "R${s.nextId()}"
        val request = linkedMapOf<String, Any?>("order_sn" to sn, "pay_type" to payType, "amount" to amount.toPlainString(), "user_id" to u.id)
        // Real WeChat Pay and Alipay app payments need parameters signed with the merchant's key
        // and, for WeChat, a prepay id issued by WeChat. These values are fixed or built from the
        // recharge sn, so no payment completes. The recharge row stays at status 0 ("待支付") until a
        // test calls markRechargePaid.
        val payInfo: Any = when (payType) {
            "wechat" -> mapOf("appid" to "wxstandin", "partnerid" to "1900000109", "prepayid" to "wx$sn", "package" to "Sign=WXPay",
                "noncestr" to "n$sn", "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to "standin")
            "alipay" -> "app_id=standin&biz_content=%7B%22out_trade_no%22%3A%22$sn%22%2C%22total_amount%22%3A%22$amount%22%7D&method=alipay.trade.app.pay&sign=standin"
            "ysepay", "40" -> {
                val card = s.bankCards().firstOrNull { it["user_id"] == u.id && it["id"] == req.opt("bank_id") && it["confirmed"] == true }
                    ?: throw ApiError(0, "请选择银行卡")
                val paysn = "P${s.nextId()}"
                // A bank quick-pay charge has the bank text its code to the card's phone. Here
                // nothing is sent: the six-digit code (100000 to 999999) is only stored in
                // smsCodes under the card's mobile and copied into the pay request, where a test
                // can read it.
                val code = (100000 + java.util.Random().nextInt(900000)).toString()
                s.smsCodes[card["mobile"] as String] = code
                request["paysn"] = paysn; request["code"] = code
                val fast = mapOf("code" to "10000", "msg" to "Success", "need_sms_confirm" to "1", "out_trade_no" to sn, "pay_status" to "0",
                    "paysn" to paysn, "total_amount" to amount.toPlainString(), "trade_no" to "", "trade_status" to "WAIT_BUYER_PAY")
                mapOf("isNeedPay" to "1", "payType" to payType, "ysepay_trusteeship_fastPay_response" to fast,
                    "prepay_id" to mapOf("sign" to "standin", "ysepay_trusteeship_fastPay_response" to fast))
            }
            else -> throw ApiError(0, "不支持的支付方式")
        }
        s.payRequests() += request
        s.mine().recharges.getOrPut(u.id) { ArrayList() }.add(0, mutableMapOf("sn" to sn, "amount" to amount.toPlainString(),
            "money" to amount.toPlainString(), "paytype" to when (payType) { "wechat" -> "微信"; "alipay" -> "支付宝"; else -> "银行卡" },
            "paytime" to "", "createtime" to mineTime(), "status" to 0, "status_text" to "待支付"))
        mapOf("isNeedPay" to true, "payInfo" to payInfo, "order_sn" to sn, "payType" to payType)
    }

    val withdrawCfg = { seed().getAsJsonObject("withdraw") }
    fun memberAvailable(u: User): BigDecimal {
        val settled = s.state("member") { MemberState(s) }.rebates.filter { it["user"] == u.id && it["status"] == 1 }
            .fold(BigDecimal.ZERO) { a, r -> a + mineMoney(r["money"]) }
        return settled - s.memberWithdrawn(u)
    }
    fun config(u: User, member: Boolean): Map<String, Any?> {
        val c = withdrawCfg()
        val token = "W${s.nextId()}".also { s.mine().withdrawTokens[u.id] = it }
        return mapOf("money" to (if (member) memberAvailable(u) else mineMoney(u.fields["money"])).toPlainString(),
            "is_open" to c.str("is_open"), "service_ratio" to c.str("service_ratio"), "min_service_money" to "0", "max_service_money" to "0",
            "min_cash" to c.str("min_cash"), "max_cash" to c.str("max_cash"), "__token__" to token,
            "bind_wechat" to (u.fields["wechat_account"] != null), "wechat_account" to (u.fields["wechat_account"] ?: ""),
            "bind_alipay" to (u.fields["alipay_account"] != null), "alipay_account" to (u.fields["alipay_account"] ?: ""))
    }
    fun withdraw(req: Req, member: Boolean): Reply {
        val u = req.user()
        val c = withdrawCfg()
        if (c.str("is_open") != "1") throw ApiError(0, "提现功能已关闭")
        if (s.mine().withdrawTokens.remove(u.id) != req.str("__token__")) throw ApiError(0, "请勿重复提交")
        val amount = mineMoney(req.opt("money"))
        val type = req.str("type")
        if (amount <= BigDecimal.ZERO) throw ApiError(0, "请输入正确的提现金额")
        if (mineMoney(c.str("min_cash")) > BigDecimal.ZERO && amount < mineMoney(c.str("min_cash"))) throw ApiError(0, "最低提现${c.str("min_cash")}元")
        if (mineMoney(c.str("max_cash")) > BigDecimal.ZERO && amount > mineMoney(c.str("max_cash"))) throw ApiError(0, "最高提现${c.str("max_cash")}元")
        when (type) {
            "alipay" -> if (u.fields["alipay_account"] == null) throw ApiError(0, "请先绑定支付宝")
            "wechat" -> if (u.fields["wechat_account"] == null) throw ApiError(0, "请先绑定微信")
            else -> throw ApiError(0, "不支持的提现方式")
        }
        val available = if (member) memberAvailable(u) else mineMoney(u.fields["money"])
        if (amount > available) throw ApiError(0, if (member) "可提现收益不足" else "余额不足")
        val fee = (amount * mineMoney(c.str("service_ratio")) / BigDecimal(100)).setScale(2, RoundingMode.HALF_UP)
        if (!member) s.mineAddMoney(u, amount.negate(), "余额提现")
        s.mine().withdrawals.getOrPut(u.id) { ArrayList() }.add(0, mutableMapOf("member" to member, "amount" to amount.toPlainString(),
            "paytype" to type, "paytime" to "", "money" to (amount - fee).toPlainString(), "settle_money" to fee.toPlainString(),
            "type" to if (type == "alipay") "支付宝" else "微信", "createtime" to mineTime(), "status_text" to "审核中"))
        return Reply(null, "提现申请已提交")
    }
    fun logs(list: List<Map<String, Any?>>, req: Req) = req.paged(list.filter { (it["createtime"] as String).startsWith(req.opt("date") ?: "") })

    s.handle("api/user/withdrawConfig") { req -> config(req.user(), false) }
    s.handle("api/user/withdraw") { req -> withdraw(req, false) }
    s.handle("api/member/withdrawConfig") { req -> config(req.user(), true) }
    s.handle("api/member/withdraw") { req -> withdraw(req, true) }
    s.handle("api/user/withdrawlog") { req -> logs(s.mine().withdrawals[req.user().id].orEmpty().filter { it["member"] == false }, req) }
    s.handle("api/member/withdrawlog") { req -> logs(s.mine().withdrawals[req.user().id].orEmpty().filter { it["member"] == true }, req) }
    s.handle("api/user/rechargeLog") { req -> logs(s.mine().recharges[req.user().id].orEmpty(), req) }
}
