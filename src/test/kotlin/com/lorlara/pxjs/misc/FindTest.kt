package com.lorlara.pxjs.misc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.find.ui.FindArticleDetailActivity
import com.lorlara.pxjs.module.find.ui.FindArticleProductActivity
import com.lorlara.pxjs.module.find.ui.FindArticlePublishActivity
import com.lorlara.pxjs.module.find.ui.FindFragment
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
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

    private fun host(): Activity = launch(Activity::class.java)

    private fun member(): String = login().also { token -> server.userByToken(token)!!.fields["is_member"] = 1 }

    private fun openArticle(id: Int): FindArticleDetailActivity {
        val host = host()
        FindArticleDetailActivity.openDetail(host, id)
        val screen = follow<FindArticleDetailActivity>(nextStarted(host)!!)
        waitUntil(message = "article $id") { screen.findViewById<TextView>(R.id.tvFindTitle).text.isNotEmpty() }
        waitUntil(message = "comments") { screen.findViewById<RecyclerView>(R.id.rvFind).adapter!!.itemCount > 0 }
        return screen
    }

    private fun row(screen: Activity, position: Int): View {
        settle(100)
        return screen.findViewById<RecyclerView>(R.id.rvFind).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun find1_feedShowsArticlesAndThePostButtonForMembers() {
        member()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FindFragment()).commitNow()
        waitUntil(message = "feed") { texts(host).contains("这款苹果真甜") }
        assertTrue(texts(host).containsAll(listOf("好锅推荐", "T恤很舒服", "果果", "红富士苹果")))
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ivFindPost).visibility)
    }


    @Test
    fun find3_likeAndUnlikeArticleAndComment() {
        login()
        val screen = openArticle(1)
        val like = screen.findViewById<View>(R.id.viewLike)
        like.performClick()
        waitUntil(message = "liked") { screen.findViewById<TextView>(R.id.tvArticleLike).text.toString() == "4" }
        assertTrue(like.isSelected)
        like.performClick()
        waitUntil(message = "unliked") { screen.findViewById<TextView>(R.id.tvArticleLike).text.toString() == "3" }
        assertEquals(3, server.findArticles().first { it.id == 1 }.likes)

        // the newest comment ("已下单", 0 likes) is the first row
        row(screen, 0).findViewById<View>(R.id.viewFindCommentLike).performClick()
        waitUntil(message = "comment liked") { row(screen, 0).findViewById<TextView>(R.id.tvFindCommentLike).text.toString() == "1" }
        assertEquals(1, server.findComments().first { it.id == 2 }.likes)
    }

    @Test
    fun likeNeedsLogin() {
        val screen = openArticle(1)
        screen.findViewById<View>(R.id.viewLike).performClick()
        assertEquals(screen.getString(R.string.please_login), ShadowToast.getTextOfLatestToast())
        assertEquals(3, server.findArticles().first { it.id == 1 }.likes)
    }

    @Test
    fun find4_commentOnAnArticle() {
        login()
        val screen = openArticle(2)
        screen.findViewById<View>(R.id.tvFindArticleComment).performClick()
        settle(300)
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.ivFindCommit).performClick()
        assertEquals(screen.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast())
        popup.findViewById<EditText>(R.id.edFindComment).setText("锅很好用")
        popup.findViewById<View>(R.id.ivFindCommit).performClick()
        waitUntil(message = "comment shown") { texts(screen).contains("锅很好用") }
        assertEquals("锅很好用", server.findComments().last().content)
    }



    @Test
    fun publishIsForMembersOnly() {
        login()
        assertTrue(post("api/find/submit", "content" to "x", "images" to "", "goods_id" to "0").contains("开通会员后才能发布"))
        assertNotNull(AccountManager.token)
    }
}
