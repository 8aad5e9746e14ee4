// Stand-in shop server: the find endpoints (discover articles, likes, comments, publishing).
package shopstub

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

/** An article: id, user{id,nickname,avatar}, content, images, goods_id, likes, visit, createtime, liked_by (user ids). */
class FindArticle(val id: Int, val user: Map<String, Any?>, val content: String, val images: List<String>, val goodsId: Int,
                  var likes: Int, var visit: Int, val createtime: String, val likedBy: MutableSet<Int> = HashSet())

class FindComment(val id: Int, val articleId: Int, val userId: Int, val nickname: String, val avatar: String, val content: String,
                  val createtime: String, var likes: Int, val likedBy: MutableSet<Int> = HashSet())

/** The articles, newest first (the mine part reads a user's own from here: user["id"]). */
fun ShopServer.findArticles(): MutableList<FindArticle> = state("find.articles") {
    seed.getAsJsonObject("find").getAsJsonArray("articles").map { it.asJsonObject }.map { a ->
        val u = a.getAsJsonObject("user")
        FindArticle(a.int("id"), mapOf("id" to u.int("id"), "nickname" to u.str("nickname"), "avatar" to u.str("avatar")), a.str("content"),
            a.getAsJsonArray("images").map { it.asString }, a.int("goods_id"), a.int("likes"), a.int("visit"), a.str("createtime"))
    }.sortedByDescending { it.createtime }.toMutableList()
}

fun ShopServer.findComments(): MutableList<FindComment> = state("find.comments") {
    seed.getAsJsonObject("find").getAsJsonArray("comments").map { it.asJsonObject }.map { c: JsonObject ->
        FindComment(c.int("id"), c.int("article_id"), c.int("user_id"), c.str("nickname"), c.str("avatar"), c.str("content"), c.str("createtime"), c.int("likes"))
    }.toMutableList()
}

private fun ShopServer.article(id: Int): FindArticle = findArticles().firstOrNull { it.id == id } ?: throw ApiError(0, "文章不存在")

/** FindGoodsEntity of an article's goods, or null. */
private fun ShopServer.findGoods(goodsId: Int): Map<String, Any?>? = goodsById(goodsId)?.let {
    mapOf("id" to it.int("id"), "goods_name" to it.str("goods_name"), "image" to it.str("image"),
        "market_price" to it.str("market_price"), "price" to it.str("price"), "share_earn" to it.str("share_earn"))
}

private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

fun findEndpoints(s: ShopServer) {
    // FindListResponse: data.isMember + data.list (FindArticleEntity: images is the first picture).
    s.handle("api/find/index") { req ->
        val member = req.userOrNull()?.let { isMember(it) } ?: false
        mapOf("isMember" to member, "list" to req.paged(s.findArticles()).map { a ->
            mapOf("id" to a.id, "content" to a.content, "images" to (a.images.firstOrNull() ?: ""), "visit" to a.visit,
                "user" to a.user, "goods" to s.findGoods(a.goodsId))
        })
    }

    // FindArticleResponse: every reading counts a visit; is_like is the caller's own like.
    s.handle("api/find/detail") { req ->
        val a = s.article(req.int("id"))
        a.visit++
        val uid = req.userOrNull()?.id
        mapOf("id" to a.id, "content" to a.content, "images" to a.images, "likes" to a.likes, "visit" to a.visit,
            "createtime" to a.createtime, "is_like" to (uid != null && uid in a.likedBy), "status" to "1",
            "user" to a.user, "goods" to s.findGoods(a.goodsId))
    }

    // FindCommentResponse: the article's comments, newest first.
    s.handle("api/find/getCommentList") { req ->
        val a = s.article(req.int("id"))
        val uid = req.userOrNull()?.id
        req.paged(s.findComments().filter { it.articleId == a.id }.sortedByDescending { it.id }).map { c ->
            mapOf("id" to c.id, "user_id" to c.userId, "nickname" to c.nickname, "avatar" to c.avatar, "content" to c.content,
                "createtime" to c.createtime, "likes" to c.likes, "is_like" to (uid != null && uid in c.likedBy))
        }
    }

    s.handle("api/find/submitComment") { req ->
        val user = req.user()
        val a = s.article(req.int("id"))
        val content = req.opt("content")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(0, "评论内容不能为空")
        s.findComments() += FindComment(s.nextId(), a.id, user.id, user.fields["nickname"]?.toString() ?: user.mobile,
            user.fields["avatar"]?.toString() ?: "", content, now(), 0)
        Reply(null, "评论成功")
    }

    // type 0 likes or unlikes the article, type 1 the comment comment_id: a second like takes it back.
    s.handle("api/find/like") { req ->
        val user = req.user()
        val a = s.article(req.int("id"))
        if (req.int("type", 0) == 0) {
            if (a.likedBy.remove(user.id)) a.likes = (a.likes - 1).coerceAtLeast(0) else { a.likedBy += user.id; a.likes++ }
        } else {
            val c = s.findComments().firstOrNull { it.id == req.int("comment_id") && it.articleId == a.id } ?: throw ApiError(0, "评论不存在")
            if (c.likedBy.remove(user.id)) c.likes = (c.likes - 1).coerceAtLeast(0) else { c.likedBy += user.id; c.likes++ }
        }
        Reply(null, "操作成功")
    }

    // Only the comment's author may delete it.
    s.handle("api/find/delComment") { req ->
        val user = req.user()
        val c = s.findComments().firstOrNull { it.id == req.int("comment_id") && it.articleId == req.int("id") } ?: throw ApiError(0, "评论不存在")
        if (c.userId != user.id) throw ApiError(0, "只能删除自己的评论")
        s.findComments().remove(c)
        Reply(null, "删除成功")
    }

    // Members publish: content (up to 300 characters), images (comma list of uploaded addresses), goods_id (0 = none).
    s.handle("api/find/submit") { req ->
        val user = req.user()
        if (!isMember(user)) throw ApiError(0, "开通会员后才能发布")
        val content = req.opt("content")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(0, "请输入内容")
        if (content.length > 300) throw ApiError(0, "内容不能超过300字")
        val images = req.opt("images")?.split(',')?.filter { it.isNotBlank() } ?: emptyList()
        if (images.size > 9) throw ApiError(0, "最多9张图片")
        val goodsId = req.int("goods_id", 0)
        if (goodsId != 0 && s.goodsById(goodsId) == null) throw ApiError(0, "商品不存在")
        s.findArticles().add(0, FindArticle(s.nextId(), mapOf("id" to user.id, "nickname" to (user.fields["nickname"]?.toString() ?: user.mobile),
            "avatar" to (user.fields["avatar"]?.toString() ?: "")), content, images, goodsId, 0, 0, now()))
        Reply(null, "发布成功")
    }

    // AssociateProductResponse: goods to link, all or those whose name holds search.
    s.handle("api/find/getRelationGoods") { req ->
        val key = req.opt("search")?.trim() ?: ""
        req.paged(s.goods().filter { key.isEmpty() || it.str("goods_name").contains(key) }).map {
            mapOf("goods_id" to it.int("id"), "goods_name" to it.str("goods_name"), "image" to it.str("image"), "goods_price" to it.str("price"))
        }
    }
}
