// Stand-in shop server: the home endpoints, and the goods catalogue the other parts read.
// Seed "home": categories (three levels: id, name, ad_image, jump_type, params, tmenu[].sub_menu[]),
// shops (id, shop_name, shop_img, collect_count, categories[].tmenu[]), goods (id, goods_name, cat_id =
// third-level category, shop_id, shop_cat_id, price, market_price, image, images, store_count, sales_sum,
// is_new, is_hot, share_earn, weigh, channel ["market","sharp","mall"], goods_content, spec[],
// spec_goods_price[]), and the home/market/sharp/mall/welfare blocks.
package shopstub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The goods catalogue (live objects: other parts may change store_count / sales_sum). */
fun ShopServer.goods(): List<JsonObject> = state("home.goods") { seed.getAsJsonObject("home").getAsJsonArray("goods").map { it.asJsonObject } }

fun ShopServer.goodsById(id: Int): JsonObject? = goods().firstOrNull { it.int("id") == id }

/** The shops, with shop_name, shop_img, collect_count and their categories. */
fun ShopServer.shops(): List<JsonObject> = seed.getAsJsonObject("home").getAsJsonArray("shops").map { it.asJsonObject }

fun ShopServer.shopById(id: Int): JsonObject? = shops().firstOrNull { it.int("id") == id }

/** The three-level category tree. */
fun ShopServer.categories(): List<JsonObject> = seed.getAsJsonObject("home").getAsJsonArray("categories").map { it.asJsonObject }

/** One spec price row ("spec_goods_price") of [goods] by its id, or null. */
fun specPriceOf(goods: JsonObject, itemId: Int): JsonObject? =
    goods.getAsJsonArray("spec_goods_price").map { it.asJsonObject }.firstOrNull { it.int("id") == itemId }

/** The list fields of a goods (SearchProductEntity / SellEntity / HotGoodEntity / ShopGoodsEntity). */
fun ShopServer.goodsBrief(g: JsonObject): Map<String, Any?> {
    val shop = shopById(g.int("shop_id"))
    return linkedMapOf(
        "id" to g.int("id"), "goods_name" to g.str("goods_name"), "image" to g.str("image"),
        "price" to g.str("price"), "market_price" to g.str("market_price"), "is_new" to g.str("is_new"),
        "share_earn" to g.str("share_earn"), "sales_sum" to g.int("sales_sum"), "store_count" to g.int("store_count"),
        "shop_id" to g.int("shop_id"), "shop_name" to (shop?.str("shop_name") ?: ""), "share_switch" to 1,
        "share_content" to g.str("goods_name"), "share_images" to listOf(g.str("image")),
        "share_url" to "${baseUrl}goods?goods_id=${g.int("id")}"
    )
}

// (the default parameter keeps this apart from CommonEndpoints' file-private str(name))
fun JsonObject.str(k: String, default: String = ""): String = get(k)?.takeUnless { it.isJsonNull }?.asString ?: default
fun JsonObject.int(k: String): Int = get(k)?.takeUnless { it.isJsonNull }?.asInt ?: 0

/** Ids of a category and every category below it. */
private fun ShopServer.catIds(catId: Int): Set<Int> {
    val out = HashSet<Int>()
    fun walk(o: JsonObject, inside: Boolean) {
        val hit = inside || o.int("id") == catId
        if (hit) out += o.int("id")
        listOf("tmenu", "sub_menu").forEach { k -> o.getAsJsonArray(k)?.forEach { walk(it.asJsonObject, hit) } }
    }
    categories().forEach { walk(it, false) }
    return out
}

private fun JsonObject.list(k: String): JsonElement = get(k) ?: JsonArray()

fun homeEndpoints(s: ShopServer) {
    val home = { s.seed.getAsJsonObject("home") }
    // shop id -> user ids following it; user id -> merchant application
    val follows = { s.state("home.follows") { HashMap<Int, HashSet<Int>>() } }
    val applies = { s.state("home.applies") { HashMap<Int, MutableMap<String, Any?>>() } }
    fun channel(name: String) = s.goods().filter { g -> g.getAsJsonArray("channel").any { it.asString == name } }
    fun byIds(key: String) = home().getAsJsonArray(key).mapNotNull { s.goodsById(it.asInt) }.map { s.goodsBrief(it) }

    s.handle("api/index/index") { req ->
        val h = home()
        mapOf(
            "banner" to h.list("banner"), "navigation" to h.list("navigation"), "ad" to h.get("ad"), "grass" to h.list("grass"),
            "sell" to byIds("sell"), "nextSell" to byIds("nextSell"),
            // the new-user coupon is offered to a signed-in user
            "coupon" to h.get("coupon").takeIf { req.userOrNull() != null },
            "group_image" to h.str("group_image"), "spike_image" to h.str("spike_image")
        )
    }
    s.handle("api/index/hotGoods") { req -> req.paged(s.goods().filter { it.str("is_hot") == "1" }.map { s.goodsBrief(it) }) }

    s.handle("api/goods/goodsList") { req ->
        var list = s.goods().asSequence()
        req.int("shop_id", 0).takeIf { it > 0 }?.let { id -> list = list.filter { it.int("shop_id") == id } }
        req.int("cat_id", 0).takeIf { it > 0 }?.let { id -> val ids = s.catIds(id); list = list.filter { it.int("cat_id") in ids } }
        req.int("shop_cat_id", 0).takeIf { it > 0 }?.let { id ->
            val ids = s.shops().flatMap { sh -> sh.getAsJsonArray("categories").map { it.asJsonObject } }
                .filter { it.int("id") == id }.flatMap { c -> listOf(id) + c.getAsJsonArray("tmenu").map { it.asJsonObject.int("id") } }
                .ifEmpty { listOf(id) }
            list = list.filter { it.int("shop_cat_id") in ids }
        }
        when (req.int("type", 0)) { 1 -> "market"; 2 -> "sharp"; else -> null }?.let { ch ->
            list = list.filter { g -> g.getAsJsonArray("channel").any { it.asString == ch } }
        }
        req.opt("search")?.let { key -> list = list.filter { it.str("goods_name").contains(key, ignoreCase = true) } }
        val sort = req.opt("sort") ?: "weigh"
        val sorted = list.sortedBy { g -> if (sort == "price") g.str("price").toDouble() else g.int(if (sort == "sales_sum") "sales_sum" else "weigh").toDouble() }.toList()
        // weigh and sales rank highest first unless asked otherwise; price follows sort_asc
        val desc = if (sort == "price") req.opt("sort_asc") == "desc" else req.opt("sort_asc") != "asc" || sort == "weigh"
        req.paged(if (desc) sorted.reversed() else sorted).map { s.goodsBrief(it) }
    }

    s.handle("api/goods/categoryList") { s.categories() }
    s.handle("api/goods/secondCategory") { req -> secondPage(s, req.int("cat_id"), null) }
    s.handle("api/index/smCategory") { req -> secondPage(s, req.int("cat_id"), "market") }

    s.handle("api/index/supermarket") { home().getAsJsonObject("market") }
    s.handle("api/index/smHotGoods") { req -> req.paged(channel("market").map { s.goodsBrief(it) }) }
    s.handle("api/index/sharpGoods") { home().getAsJsonObject("sharp") }
    s.handle("api/index/sharpHotGoods") { req -> req.paged(channel("sharp").map { s.goodsBrief(it) }) }

    fun shopCard(shop: JsonObject) = mapOf(
        "id" to shop.int("id"), "shop_name" to shop.str("shop_name"), "shop_img" to shop.str("shop_img"),
        "goods" to s.goods().filter { it.int("shop_id") == shop.int("id") }.take(3).map { s.goodsBrief(it) }
    )
    s.handle("api/index/mall") {
        val mall = home().getAsJsonObject("mall")
        mapOf("banner" to mall.list("banner"), "category" to mall.list("category"),
            "top_shops" to s.shopById(mall.int("top_shop"))?.let { shopCard(it) })
    }
    s.handle("api/index/mallRecommendShops") { req -> req.paged(s.shops().filter { it.int("recommend") == 1 }.map { shopCard(it) }) }
    s.handle("api/index/mallCategory") { req ->
        val ids = s.catIds(req.int("cat_id"))
        val goods = channel("mall").filter { it.int("cat_id") in ids }
        val shops = s.shops().filter { sh -> goods.any { it.int("shop_id") == sh.int("id") } }
        if (req.int("type") == 0) mapOf("banner" to home().getAsJsonObject("mall").list("banner"),
            "top_shops" to shops.take(1).map { shopCard(it) },
            "shops" to req.paged(shops).map { mapOf("id" to it.int("id"), "shop_name" to it.str("shop_name"), "shop_img" to it.str("shop_img")) })
        else mapOf("banner" to home().getAsJsonObject("mall").list("banner"), "goods" to req.paged(goods).map { s.goodsBrief(it) })
    }

    s.handle("api/shops/index") { req ->
        val shop = s.shopById(req.int("shop_id")) ?: throw ApiError(0, "店铺不存在")
        val id = shop.int("id")
        val fans = follows()[id].orEmpty()
        val goods = s.goods().filter { it.int("shop_id") == id }
        mapOf(
            "id" to id, "shop_name" to shop.str("shop_name"), "shop_img" to shop.str("shop_img"),
            "goods_count" to goods.size, "collect_count" to shop.int("collect_count") + fans.size,
            "is_collect" to (req.userOrNull()?.id in fans),
            "goods" to goods.sortedByDescending { it.int("weigh") }.map { s.goodsBrief(it) },
            "cat" to shop.getAsJsonArray("categories").map { c -> c.asJsonObject.let { mapOf("id" to it.int("id"), "name" to it.str("name"), "image" to it.str("image")) } }
        )
    }
    s.handle("api/shops/collect") { req ->
        val user = req.user()
        val shop = s.shopById(req.int("shop_id")) ?: throw ApiError(0, "店铺不存在")
        val fans = follows().getOrPut(shop.int("id")) { HashSet() }
        val follow = if (user.id in fans) { fans -= user.id; false } else { fans += user.id; true }
        Reply(null, if (follow) "关注成功" else "已取消关注",
            extra = mapOf("isFollow" to follow, "followCount" to shop.int("collect_count") + fans.size))
    }
    s.handle("api/shops/categoryList") { req ->
        (s.shopById(req.int("shop_id")) ?: throw ApiError(0, "店铺不存在")).getAsJsonArray("categories")
    }
    s.handle("api/shops/checkApply") { req ->
        val a = applies()[req.user().id]
        if (a == null) mapOf("is_apply" to false, "status" to 0, "reason" to "")
        else mapOf("is_apply" to true, "status" to a["status"], "reason" to a["reason"])
    }
    s.handle("api/shops/apply") { req ->
        val user = req.user()
        if (applies()[user.id]?.get("status") in listOf(0, 1)) throw ApiError(0, "您已提交过申请")
        listOf("name", "age", "mobile", "apply_desc", "businessicence_img", "card_front_img", "card_back_img").forEach { req.str(it) }
        applies()[user.id] = hashMapOf<String, Any?>("status" to 0, "reason" to "", "gender" to req.int("gender")).also { m ->
            listOf("name", "age", "mobile", "apply_desc", "businessicence_img", "card_front_img", "card_back_img").forEach { m[it] = req.str(it) }
        }
        Reply(null, "提交成功，请等待审核")
    }
    s.handle("api/welfare/index") { home().getAsJsonObject("welfare") }
}

/** A second-level category page: banner, the category's children as tabs, and their goods. */
private fun secondPage(s: ShopServer, catId: Int, channel: String?): Map<String, Any?> {
    val all = s.categories().flatMap { top -> listOf(top) + top.getAsJsonArray("tmenu").map { it.asJsonObject } }
    val cat = all.firstOrNull { it.int("id") == catId } ?: throw ApiError(0, "分类不存在")
    val children = (cat.getAsJsonArray("tmenu") ?: cat.getAsJsonArray("sub_menu")).map { it.asJsonObject }
    fun goodsOf(id: Int) = s.goods().filter { g ->
        s.catIds(id).contains(g.int("cat_id")) && (channel == null || g.getAsJsonArray("channel").any { it.asString == channel })
    }
    return mapOf(
        "banner" to s.seed.getAsJsonObject("home").getAsJsonObject(if (channel == null) "sharp" else "market").list("banner"),
        "category" to children.map { mapOf("id" to it.int("id"), "name" to it.str("name"), "image" to it.str("image"), "cat_id" to it.int("id"), "jump_type" to 0) },
        "list" to children.map { c -> mapOf("id" to c.int("id"), "name" to c.str("name"), "goods" to goodsOf(c.int("id")).map { s.goodsBrief(it) }) }
    )
}
