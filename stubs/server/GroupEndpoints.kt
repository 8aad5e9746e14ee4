// Stand-in shop server: the group endpoints (group-buy list and detail, promotions).
package shopstub

import com.google.gson.JsonObject
import java.math.BigDecimal

/** The group-buy goods (seed "group.goods": goods_id, group_price, people, rule_*, groups). */
fun ShopServer.groupGoods(): List<JsonObject> = state("group.goods") { seed.getAsJsonObject("group").getAsJsonArray("goods").map { it.deepCopy().asJsonObject } }

fun ShopServer.groupGoodsById(goodsId: Int): JsonObject? = groupGoods().firstOrNull { it.int("goods_id") == goodsId }

/** Seconds since the server's state was (re)built: group and activity times count down from it. */
private fun ShopServer.elapsed(): Long = (System.currentTimeMillis() - state("group.since") { System.currentTimeMillis() }) / 1000

/** When a group of [goodsId] joined or opened now ends (epoch seconds): a seeded group's own countdown, else the goods' group countdown. */
fun ShopServer.groupEnd(goodsId: Int, groupId: Int): Long {
    val gg = groupGoodsById(goodsId) ?: return Long.MAX_VALUE
    val seeded = gg.getAsJsonArray("groups").map { it.asJsonObject }.firstOrNull { it.int("id") == groupId }
    return System.currentTimeMillis() / 1000 + (seeded ?: gg).int("seconds") - elapsed()
}

/** A GroupProduct row: the goods with its group (or promotion) price. */
private fun ShopServer.groupRow(g: JsonObject, groupPrice: String?, price: String, people: String?): Map<String, Any?> = linkedMapOf(
    "id" to g.int("id").toString(), "goods_name" to g.str("goods_name"), "image" to g.str("image"),
    "is_new" to (g.str("is_new") == "1"), "people" to people, "market_price" to g.str("market_price"),
    "group_price" to groupPrice, "price" to price, "share_earn" to g.str("share_earn")
)

private fun minus(a: String, b: String): String = BigDecimal(a).subtract(BigDecimal(b)).max(BigDecimal.ZERO).setScale(2).toPlainString()

fun groupEndpoints(s: ShopServer) {
    val group = { s.seed.getAsJsonObject("group") }
    s.onReset { s.state["group.since"] = System.currentTimeMillis() }

    // GroupListResponse: data.banner + data.goods (one page).
    s.handle("api/group/index") { req ->
        val rows = s.groupGoods().mapNotNull { gg -> s.goodsById(gg.int("goods_id"))?.let { s.groupRow(it, gg.str("group_price"), it.str("price"), gg.str("people")) } }
        mapOf("banner" to group().getAsJsonArray("banner"), "goods" to req.paged(rows))
    }

    // Same shape: promotion goods at their promotion price, while the promotion lasts.
    s.handle("api/goods/promotionList") { req ->
        val rows = group().getAsJsonArray("promotion").map { it.asJsonObject }
            .filter { it.int("seconds") - s.elapsed() > 0 }
            .mapNotNull { p -> s.goodsById(p.int("goods_id"))?.let { s.groupRow(it, null, p.str("price"), null) } }
        mapOf("banner" to group().getAsJsonArray("promotion_banner"), "goods" to req.paged(rows))
    }

    // ProductResponse: the goods with its group price, countdown, rules and the open groups still short of people.
    s.handle("api/group/goods") { req ->
        val id = req.int("id")
        val gg = s.groupGoodsById(id) ?: throw ApiError(0, "拼团商品不存在")
        val g = s.goodsById(id) ?: throw ApiError(0, "商品不存在")
        val off = minus(g.str("price"), gg.str("group_price"))
        val data = s.gson.fromJson(g, HashMap::class.java) as MutableMap<String, Any?>
        data["id"] = id
        data["group_price"] = gg.str("group_price")
        data["people"] = gg.str("people")
        data["last_time"] = (gg.int("seconds") - s.elapsed()).coerceAtLeast(0)
        data["rule_brief"] = gg.str("rule_brief")
        data["rule_detail"] = gg.str("rule_detail")
        data["share_id"] = req.int("share_id", 0)
        data["spec_goods_price"] = g.getAsJsonArray("spec_goods_price")?.map { sp ->
            sp.asJsonObject.deepCopy().also { it.addProperty("group_price", minus(it.str("price"), off)) }
        } ?: emptyList<Any>()
        data["other_group"] = gg.getAsJsonArray("groups").map { it.asJsonObject }
            .filter { it.int("diff") > 0 && it.int("seconds") - s.elapsed() > 0 }
            .map { mapOf("id" to it.str("id"), "diff" to it.str("diff"), "last_time" to (it.int("seconds") - s.elapsed()), "nickname" to it.str("nickname"), "avatar" to it.str("avatar")) }
        data["shop"] = s.shopById(g.int("shop_id"))?.let { shop ->
            mapOf("id" to shop.int("id"), "shop_name" to shop.str("shop_name"), "shop_img" to shop.str("shop_img"),
                "shop_goods" to s.goods().filter { it.int("shop_id") == shop.int("id") }.take(6).map { s.goodsBrief(it) })
        }
        data["service"] = s.seed.getAsJsonObject("product").getAsJsonArray("services")
        data["is_collect"] = req.userOrNull()?.let { u -> isCollected(s, u, id) } ?: false
        data
    }
}

/** Whether [user] keeps goods [id] in favourites (the product part's "product.collects": user id -> goods ids). */
private fun isCollected(s: ShopServer, user: User, id: Int): Boolean =
    s.state("product.collects") { HashMap<Int, LinkedHashSet<Int>>() }[user.id]?.contains(id) ?: false
