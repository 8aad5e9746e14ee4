// Stand-in shop server: the product endpoints. Goods come from the home catalogue (s.goods()).
// Seed "product": comments { goods id: [ {nickname, avatar, content, images, createtime, spec_key_name,
// goods_rank 1 good / 2 middle / 3 bad} ] }, services [ {title, desc} ], problems [ {title, content} ].
// State "product.collects": user id -> collected goods ids.
package shopstub

import com.google.gson.JsonObject

/** Comments of one goods, newest first as seeded. */
fun ShopServer.commentsOf(goodsId: Int): List<JsonObject> =
    seed.getAsJsonObject("product").getAsJsonObject("comments").getAsJsonArray(goodsId.toString())?.map { it.asJsonObject } ?: emptyList()

fun productEndpoints(s: ShopServer) {
    val product = { s.seed.getAsJsonObject("product") }
    val collects = { s.state("product.collects") { HashMap<Int, LinkedHashSet<Int>>() } }
    val rankText = mapOf(1 to "好评", 2 to "中评", 3 to "差评")
    fun comment(c: JsonObject) = mapOf(
        "content" to c.str("content"), "images" to c.getAsJsonArray("images"), "createtime" to c.str("createtime"),
        "avatar" to c.str("avatar"), "nickname" to c.str("nickname"), "spec_key_name" to c.str("spec_key_name"),
        "goods_rank" to c.int("goods_rank"), "goods_rank_text" to rankText[c.int("goods_rank")]
    )
    // best sellers of a category: sales first
    fun ranking(catId: Int) = s.goods().filter { it.int("cat_id") == catId }.sortedByDescending { it.int("sales_sum") }

    s.handle("api/goods/goodsInfo") { req ->
        val g = s.goodsById(req.int("id")) ?: throw ApiError(0, "商品不存在")
        val user = req.userOrNull()
        user?.let { s.recordVisit(it, g.int("id")) }
        val shop = s.shopById(g.int("shop_id"))
        val brief = s.goodsBrief(g)
        brief + mapOf(
            "goods_content" to g.str("goods_content"), "video" to g.str("video"), "images" to g.getAsJsonArray("images"),
            "is_hot" to g.str("is_hot"), "cat_id" to g.int("cat_id"), "spec" to g.getAsJsonArray("spec"),
            "spec_goods_price" to g.getAsJsonArray("spec_goods_price"), "location" to "广东广州",
            "give_score_text" to "赠送${g.str("price").toDouble().toInt()}FC",
            "rank" to ranking(g.int("cat_id")).indexOfFirst { it.int("id") == g.int("id") }.let { if (it in 0..9) it + 1 else 0 },
            "comment" to s.commentsOf(g.int("id")).firstOrNull()?.let { comment(it) },
            "shop" to shop?.let { sh ->
                mapOf("id" to sh.int("id"), "shop_name" to sh.str("shop_name"), "shop_img" to sh.str("shop_img"),
                    "businessicence_img" to sh.str("businessicence_img").ifEmpty { null },
                    "shop_goods" to s.goods().filter { it.int("shop_id") == sh.int("id") && it.int("id") != g.int("id") }.take(6).map { s.goodsBrief(it) })
            },
            "is_collect" to (user != null && collects()[user.id]?.contains(g.int("id")) == true),
            "service" to product().getAsJsonArray("services"), "problem" to product().getAsJsonArray("problems"),
            "share_id" to (user?.id ?: req.int("share_id", 0)), "active_type" to 0
        )
    }

    // a toggle: collects when not yet collected, otherwise removes it
    s.handle("api/goods/collectGoods") { req ->
        val user = req.user()
        val id = req.int("goods_id")
        s.goodsById(id) ?: throw ApiError(0, "商品不存在")
        val set = collects().getOrPut(user.id) { LinkedHashSet() }
        if (!set.remove(id)) { set += id; Reply(null, "收藏成功") } else Reply(null, "取消收藏成功")
    }

    s.handle("api/goods/comment") { req ->
        val type = req.int("type", 0)
        req.paged(s.commentsOf(req.int("goods_id")).filter { type == 0 || it.int("goods_rank") == type }.map { comment(it) })
    }

    s.handle("api/goods/rankList") { req ->
        req.paged(ranking(req.int("cat_id")).mapIndexed { i, g -> s.goodsBrief(g) + ("rank" to i + 1) })
    }

    // a goods QR code when goods_id is given, otherwise the user's own
    s.handle("api/common/getQrCode") { req ->
        val user = req.user()
        val goodsId = req.int("goods_id", 0)
        val target = if (goodsId > 0) "${s.baseUrl}goods?goods_id=$goodsId&share_id=${user.id}" else "${s.baseUrl}invite?share_id=${user.id}"
        mapOf("qrCode" to "${s.baseUrl}qrcode.png?text=" + java.net.URLEncoder.encode(target, "UTF-8"))
    }
}
