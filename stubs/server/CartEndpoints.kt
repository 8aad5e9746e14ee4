// Stand-in shop server: the cart endpoints.
// State "cart": user id -> that user's cart lines, a MutableList<CartLine> in the order they were added
// (the order part reads it: see cartOf / CartLine).
package shopstub

/** One cart line: [itemId] is the spec_goods_price id (0 when the goods has no specs). */
class CartLine(val id: Long, val goodsId: Int, val itemId: Int, var number: Int, var selected: Boolean = true)

fun ShopServer.cartOf(userId: Int): MutableList<CartLine> =
    state("cart") { HashMap<Int, MutableList<CartLine>>() }.getOrPut(userId) { ArrayList() }

fun cartEndpoints(s: ShopServer) {
    fun stock(line: CartLine): Int {
        val g = s.goodsById(line.goodsId) ?: return 0
        return specPriceOf(g, line.itemId)?.int("store_count") ?: g.int("store_count")
    }

    s.handle("api/cart/add") { req ->
        val user = req.user()
        val g = s.goodsById(req.int("goods_id")) ?: throw ApiError(0, "商品不存在")
        val itemId = req.int("item_id", 0)
        val num = req.int("goods_num")
        if (num <= 0) throw ApiError(0, "请输入购买数量")
        if (itemId != 0 && specPriceOf(g, itemId) == null) throw ApiError(0, "规格不存在")
        if (itemId == 0 && g.getAsJsonArray("spec_goods_price").size() > 0) throw ApiError(0, "请选择规格")
        val cart = s.cartOf(user.id)
        val line = cart.firstOrNull { it.goodsId == g.int("id") && it.itemId == itemId }
            ?: CartLine(s.nextId().toLong(), g.int("id"), itemId, 0).also { cart += it }
        if (line.number + num > stock(line)) throw ApiError(0, "库存不足")
        line.number += num
        Reply(null, "加入购物车成功")
    }

    // grouped by shop, in the order the shops were first added
    s.handle("api/cart/index") { req ->
        val user = req.user()
        val lines = s.cartOf(user.id)
        var total = 0.0
        val shops = lines.groupBy { s.goodsById(it.goodsId)?.int("shop_id") ?: 0 }.map { (shopId, list) ->
            val shop = s.shopById(shopId)
            mapOf("shop_id" to shopId, "shop_name" to (shop?.str("shop_name") ?: ""), "shop_img" to (shop?.str("shop_img") ?: ""),
                "goods_list" to list.map { line ->
                    val g = s.goodsById(line.goodsId)!!
                    val spec = specPriceOf(g, line.itemId)
                    val price = spec?.str("price") ?: g.str("price")
                    if (line.selected) total += price.toDouble() * line.number
                    mapOf("cart_id" to line.id, "goods_id" to line.goodsId, "goods_name" to g.str("goods_name"),
                        "image" to (spec?.str("spec_img")?.ifEmpty { null } ?: g.str("image")), "share_earn" to (spec?.str("share_earn") ?: g.str("share_earn")),
                        "is_new" to g.str("is_new"), "market_price" to (spec?.str("market_price") ?: g.str("market_price")),
                        "goods_price" to price, "goods_num" to line.number, "spec_key_name" to (spec?.str("key_name") ?: ""),
                        "is_show" to if (g.has("is_show")) g.str("is_show") else "1", "store_count" to stock(line))
                })
        }
        mapOf("cartList" to shops, "totalPrice" to String.format("%.2f", total))
    }

    s.handle("api/cart/changeNum") { req ->
        val user = req.user()
        val line = s.cartOf(user.id).firstOrNull { it.id == req.long("cart_id") } ?: throw ApiError(0, "购物车商品不存在")
        val num = req.int("goods_num")
        if (num <= 0) throw ApiError(0, "请输入购买数量")
        if (num > stock(line)) throw ApiError(0, "库存不足")
        line.number = num
        null
    }

    s.handle("api/cart/delete") { req ->
        val user = req.user()
        val ids = req.str("cart_ids").split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()
        if (!s.cartOf(user.id).removeAll { it.id in ids }) throw ApiError(0, "购物车商品不存在")
        Reply(null, "删除成功")
    }
}
