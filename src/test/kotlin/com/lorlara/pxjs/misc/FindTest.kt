/*
 * Robolectric tests for the discover feed and its article screens, backed by the stub server's
 * article and comment lists. `openArticle` starts the detail screen from a bare host activity and
 * waits for both the article and the comment list's answer, so row lookups that follow find
 * laid-out rows. Tests drive likes, comments, deletion and publishing, then compare the screen
 * with `findArticles()` and `findComments()`. Member status is set straight on the user record,
 * because publishing is refused for non-members.
 */
package com.lorlara.pxjs.misc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.find.adapter.AssociateProductAdapter
import com.lorlara.pxjs.module.find.ui.FindArticleDetailActivity
import com.lorlara.pxjs.module.find.ui.FindArticleProductActivity
import com.lorlara.pxjs.module.find.ui.FindArticlePublishActivity
import com.lorlara.pxjs.module.find.ui.FindFragment
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhihu.matisse.Matisse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import shopstub.findArticles
import shopstub.findComments
import java.io.File

class FindTest : ShopTestBase() {

    /**
     * A bare activity that only serves to start the screens under test.
     */
    private fun host(): Activity = launch(Activity::class.java)

    /**
     * Logs in and sets `is_member` on the server record, the flag that publishing checks.
     */
    private fun member(): String = login().also { token -> server.userByToken(token)!!.fields["is_member"] = 1 }

    private fun openArticle(id: Int): FindArticleDetailActivity {
        val host = host()
        FindArticleDetailActivity.openDetail(host, id)
        val screen = follow<FindArticleDetailActivity>(nextStarted(host)!!)
        waitUntil(message = "article $id") { screen.findViewById<TextView>(R.id.tvFindTitle).text.isNotEmpty() }
        // the empty view alone already counts as an item: wait for the comment list's answer, then its layout
        waitUntil(message = "comments") { screen.viewModel.findCommentLiveData.value?.status == HttpResponseStatus.Status.SUCCESS }
        // Lets the comment list lay out its rows before callers look up holders.
        settle(100)
        return screen
    }

    private fun row(screen: Activity, position: Int): View {
        // Settles first so the row holders exist; `!!` fails for rows not laid out.
        settle(100)
        return screen.findViewById<RecyclerView>(R.id.rvFind).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Unlike `MineTestBase.view`, this ignores visibility; it returns the first exact match, depth
     * first.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun find1_feedShowsArticlesAndThePostButtonForMembers() {
        member()
        // A `FragmentActivity` supplies the support fragment manager that the feed fragment needs;
        // `commitNow` attaches it synchronously.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FindFragment()).commitNow()
        waitUntil(message = "feed") { texts(host).contains("这款苹果真甜") }
        assertTrue(texts(host).containsAll(listOf("好锅推荐", "T恤很舒服", "果果", "红富士苹果")))
        // The post button shows because `member()` set the flag.
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ivFindPost).visibility)
        // pull to refresh loads the first page again, with the article posted since
        post("api/find/submit", "content" to "新鲜到货", "goods_id" to "0")
        host.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoRefresh()
        pump(host, "refreshed") { texts(host).contains("新鲜到货") }
    }

    @Test
    fun find2_articleShowsAuthorLikesGoodsAndCommentsAndOpensTheGoods() {
        val screen = openArticle(1)
        val shown = texts(screen)
        assertTrue(shown.containsAll(listOf("这款苹果真甜", "果果", "3", "红富士苹果", "已下单", "看起来不错")))
        // Opening the article raised its stored visit count, expected at 11.
        assertEquals(11, server.findArticles().first { it.id == 1 }.visit)
        screen.findViewById<View>(R.id.viewFIndGoods).performClick()
        val next = nextStarted(screen)!!
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        // The goods link opens product 101 through the `productId` extra.
        assertEquals(101, next.getIntExtra("productId", 0))
    }

    @Test
    fun find3_likeAndUnlikeArticleAndComment() {
        login()
        val screen = openArticle(1)
        val like = screen.findViewById<View>(R.id.viewLike)
        like.performClick()
        // The count goes from 3 to 4 on the like, and the button becomes selected.
        waitUntil(message = "liked") { screen.findViewById<TextView>(R.id.tvArticleLike).text.toString() == "4" }
        assertTrue(like.isSelected)
        like.performClick()
        waitUntil(message = "unliked") { screen.findViewById<TextView>(R.id.tvArticleLike).text.toString() == "3" }
        // The unlike is stored on the server, not only shown.
        assertEquals(3, server.findArticles().first { it.id == 1 }.likes)

        // the newest comment ("已下单", 0 likes) is the first row
        row(screen, 0).findViewById<View>(R.id.viewFindCommentLike).performClick()
        waitUntil(message = "comment liked") { row(screen, 0).findViewById<TextView>(R.id.tvFindCommentLike).text.toString() == "1" }
        // The first row holds comment id 2, whose stored likes rose to 1.
        assertEquals(1, server.findComments().first { it.id == 2 }.likes)
    }

    @Test
    fun likeNeedsLogin() {
        val screen = openArticle(1)
        screen.findViewById<View>(R.id.viewLike).performClick()
        // Without a login the tap only shows the please-login toast, and the stored likes stay at
        // 3.
        assertEquals(screen.getString(R.string.please_login), ShadowToast.getTextOfLatestToast())
        assertEquals(3, server.findArticles().first { it.id == 1 }.likes)
    }

    @Test
    fun find4_commentOnAnArticle() {
        login()
        val screen = openArticle(2)
        screen.findViewById<View>(R.id.tvFindArticleComment).performClick()
        // The comment popup opens after a short delay, hence the longer settle.
        settle(300)
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.ivFindCommit).performClick()
        // Committing with an empty field is refused with a toast and posts nothing.
        assertEquals(screen.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast())
        popup.findViewById<EditText>(R.id.edFindComment).setText("锅很好用")
        popup.findViewById<View>(R.id.ivFindCommit).performClick()
        waitUntil(message = "comment shown") { texts(screen).contains("锅很好用") }
        // New comments are appended, so the last stored comment is the one just posted.
        assertEquals("锅很好用", server.findComments().last().content)
    }

    @Test
    fun find5_deleteMyOwnCommentOnly() {
        // the app's login screen also keeps the user id, which tells which comments are one's own
        AccountManager.saveUserId(server.userByToken(login())!!.id.toLong())
        // Posted before the article opens, so it is the newest comment and sits in row 0.
        post("api/find/submitComment", "id" to "1", "comment_id" to "0", "content" to "我的评论")
        val screen = openArticle(1)
        val mine = row(screen, 0)
        assertEquals("我的评论", mine.findViewById<TextView>(R.id.tvFindArticleCommentContent).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tvFindArticleCommentDelete).visibility)
        // Comment rows by other users keep the delete view hidden.
        assertFalse("others' comments have no delete", row(screen, 1).findViewById<View>(R.id.tvFindArticleCommentDelete).visibility == View.VISIBLE)
        mine.findViewById<View>(R.id.tvFindArticleCommentDelete).performClick()
        waitUntil(message = "deleted") { !texts(screen).contains("我的评论") }
        assertTrue(server.findComments().none { it.content == "我的评论" })
        // the server refuses to delete someone else's comment
        assertTrue(post("api/find/delComment", "id" to "1", "comment_id" to "1").contains("只能删除自己的评论"))
    }

    @Test
    fun find6_find7_publishWithPictureAndLinkedProduct() {
        member()
        val host = host()
        FindArticlePublishActivity.startActivity(host)
        val screen = follow<FindArticlePublishActivity>(nextStarted(host)!!)
        shadowOf(screen.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        screen.findViewById<EditText>(R.id.etArticlePublish).setText("今天的收获")
        // The counter shows typed characters out of 300: "今天的收获" is 5.
        assertEquals("5/300", screen.findViewById<TextView>(R.id.tvArticleCount).text.toString())

        // pick a picture through Matisse
        val rv = screen.findViewById<RecyclerView>(R.id.rvArticlePublish)
        settle(100)
        // Row 0 of the picture list is the tap target that starts the picker.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(100)
        val pick = nextStarted(screen)!!
        val picture = File.createTempFile("pic", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(picture.path)))
        // One picked picture is expected to bring the list to 2 rows.
        assertEquals(2, rv.adapter!!.itemCount)

        // FIND-7: link a product found by search
        screen.findViewById<View>(R.id.viewPublishProduct).performClick()
        val choose = nextStarted(screen)!!
        // The chooser was started for a result; `choose` is kept to send that result back.
        val chooser = follow<FindArticleProductActivity>(choose)
        waitUntil(message = "goods to link") { texts(chooser).containsAll(listOf("不关联商品", "红富士苹果")) }
        chooser.findViewById<EditText>(R.id.etArticlePublishSearch).setText("锅")
        chooser.findViewById<View>(R.id.tvArticlePublishSearch).performClick()
        val search = chooser.findViewById<RecyclerView>(R.id.rvArticlePublishSearch)
        // the list's item count also holds the load-more footer: count the goods rows
        waitUntil(message = "search") { search.visibility == View.VISIBLE && (search.adapter as AssociateProductAdapter).data.size == 1 }
        settle(100)
        assertTrue(texts(search).contains("不粘炒锅"))
        // Taps the one matching goods row, which ends the chooser with a result.
        search.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(chooser.isFinishing)
        val result = shadowOf(chooser).resultIntent
        // Robolectric does not pass the chooser's result back by itself, so the code and intent
        // are handed to the publish screen's request by hand.
        shadowOf(screen).receiveResult(choose, shadowOf(chooser).resultCode, result)
        assertEquals("不粘炒锅", screen.findViewById<TextView>(R.id.tvFindPublishProductTitle).text.toString())

        // publish: the picture is uploaded, then the article is saved with it
        val publish = findText(screen.findViewById(R.id.titlePublish), "发布")!!
        assertTrue(publish.isEnabled)
        publish.performClick()
        waitUntil(message = "published") { screen.isFinishing }
        val article = server.findArticles().first()
        assertEquals("今天的收获", article.content)
        // 201 is the goods id of 不粘炒锅, the product picked above.
        assertEquals(201, article.goodsId)
        assertEquals(1, article.images.size)
        // The stored image is the uploaded path, which contains "files/", not the local temp path.
        assertTrue(article.images[0].contains("files/"))
    }

    @Test
    fun publishIsForMembersOnly() {
        login()
        // Without `is_member` the server refuses the post.
        assertTrue(post("api/find/submit", "content" to "x", "images" to "", "goods_id" to "0").contains("开通会员后才能发布"))
        // The refusal leaves the logged-in token in place.
        assertNotNull(AccountManager.token)
    }
}
