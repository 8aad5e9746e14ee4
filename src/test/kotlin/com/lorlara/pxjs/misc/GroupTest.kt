/*
 * Robolectric tests drive the group-buy and promotion screens against the test base's server,
 * checking what each list and detail page shows and which screen a tap starts. Each test launches
 * a plain Activity as a host and calls a screen's static starter on it. nextStarted then reads the
 * intent the host started, and follow opens it, so the screen receives exactly the starter's
 * extras. Screens load asynchronously, so waitUntil polls for loaded text before any assertion
 * runs. Actions that need a login are tried once logged out, to see the login screen start, and
 * again after login().
 */
package com.lorlara.pxjs.misc

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.group.ui.GroupDetailActivity
import com.lorlara.pxjs.module.group.ui.GroupListActivity
import com.lorlara.pxjs.module.group.ui.GroupRuleActivity
import com.lorlara.pxjs.module.group.ui.PromotionListActivity
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.order.ui.group.OrderSubmitGroupActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class GroupTest : ShopTestBase() {

    /**
     * A bare Activity serves only as the starter, so the intent a screen's static starter builds
     * can be read back before that screen is launched.
     */
    private fun host(): Activity = launch(Activity::class.java)

    /**
     * Opens the group page for a goods id through normalProduct and returns once text_price has
     * text, which the tests take as the page having loaded; an unknown id never fills it, so that
     * case starts the page itself.
     */
    private fun openDetail(id: String): GroupDetailActivity {
        val host = host()
        GroupDetailActivity.normalProduct(host, id)
        val screen = follow<GroupDetailActivity>(nextStarted(host)!!)
        waitUntil(message = "group detail") { screen.findViewById<TextView>(R.id.text_price).text.isNotEmpty() }
        return screen
    }

    @Test
    fun group1_groupListShowsGroupGoodsWithGroupPrice() {
        val host = host()
        GroupListActivity.startActivity(host)
        val screen = follow<GroupListActivity>(nextStarted(host)!!)
        waitUntil(message = "group list") { texts(screen).contains("红富士苹果") }
        val shown = texts(screen)
        assertTrue(shown.containsAll(listOf("￥15.90/", "2人拼", "立即开团", "不粘炒锅", "￥99.00/")))
        // a tap opens the group page of that goods
        screen.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The intent is only inspected, not launched: its class and its productId extra, passed as
        // a String here, show which goods the tapped row belongs to.
        val next = nextStarted(screen)!!
        assertEquals(GroupDetailActivity::class.java.name, next.component!!.className)
        assertEquals("101", next.getStringExtra("productId"))
    }

    @Test
    fun group2_promotionsShowRunningOffersAndOpenTheProductPage() {
        val host = host()
        PromotionListActivity.startActivity(host)
        val screen = follow<PromotionListActivity>(nextStarted(host)!!)
        waitUntil(message = "promotions") { texts(screen).contains("脐橙") }
        val shown = texts(screen)
        assertTrue(shown.containsAll(listOf("限时促销", "￥20.00/", "黄油饼干", "￥7.90/", "立即抢购")))
        assertFalse("an ended promotion is not listed", shown.contains("厨师刀"))
        screen.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = nextStarted(screen)!!
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        // Unlike the group list, promotions pass productId as an Int, so getIntExtra with default
        // 0 must read 102 for the second row.
        assertEquals(102, next.getIntExtra("productId", 0))
    }

    @Test
    fun group3_groupPageShowsPricesOpenGroupsAndJoinsOne() {
        val screen = openDetail("101")
        val shown = texts(screen)
        assertTrue(shown.containsAll(listOf("￥15.90", "2人\n拼团", "我要开团\n￥15.90", "单独购买\n￥19.90", "2人成团，24小时内未成团自动退款")))
        // Listed groups are counted by the children of frame_other_group, and each child carries
        // its own remaining-member text in text_group_remain.
        val groups = screen.findViewById<LinearLayout>(R.id.frame_other_group)
        assertEquals("only groups still short of people", 1, groups.childCount)
        assertEquals("还差1人成团", groups.getChildAt(0).findViewById<TextView>(R.id.text_group_remain).text.toString())
        // text_day is read only after the countdown has filled it, so the test waits for the value
        // 1 instead of reading it at once.
        waitUntil(message = "countdown") { screen.findViewById<TextView>(R.id.text_day).text.toString() == "1" }

        // joining needs a login first
        screen.findViewById<View>(R.id.btnNotMemberBuyNow).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(screen)!!.component!!.className)

        // logged in, joining the open group goes to the group order with the chosen spec
        login()
        groups.getChildAt(0).findViewById<View>(R.id.text_create).performClick()
        // The pause lets the spec popup open; its confirm button is then found in the latest
        // PopupWindow Robolectric recorded for the application.
        settle(300)
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        val order = nextStarted(screen)!!
        assertEquals(OrderSubmitGroupActivity::class.java.name, order.component!!.className)
        // Every extra is read with default -1, so an absent extra shows up as -1 rather than
        // passing on a chance 0; expected are goods 101, spec 1011, one item, group 9001 and
        // groupType 1.
        assertEquals(listOf(101, 1011, 1, 9001, 1), listOf("goodsId", "specId", "goodsNum", "groupId", "groupType").map { order.getIntExtra(it, -1) })
    }

    @Test
    fun group4_ruleButtonOpensTheRulePage() {
        val screen = openDetail("101")
        screen.findViewById<View>(R.id.frame_group_rule).performClick()
        val next = nextStarted(screen)!!
        // The rule page receives its rule as HTML in the RULE extra; once launched, one child in
        // container shows the rule content was attached.
        assertEquals("<p>拼团规则：开团或参团后邀请好友，满员即成团。</p>", next.getStringExtra("RULE"))
        val rule = follow<GroupRuleActivity>(next)
        assertEquals(1, rule.findViewById<FrameLayout>(R.id.container).childCount)
    }

    @Test
    fun group5_collectFromTheGroupPageNeedsLoginThenToggles() {
        // screen is a var because a fresh group page is opened after login; the page opened while
        // logged out only starts the login screen.
        var screen = openDetail("101")
        screen.findViewById<View>(R.id.ivCollectionProduct).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(screen)!!.component!!.className)

        login()
        screen = openDetail("101")
        val collect = screen.findViewById<TextView>(R.id.ivCollectionProduct)
        val before = collect.text.toString()
        collect.performClick()
        // Collecting goes through the server, so the label is compared with its text from before
        // the click until it changes.
        waitUntil(message = "collected") { collect.text.toString() != before }
        assertEquals(screen.getString(R.string.collection_success), collect.text.toString())
        // the server keeps it: the page opened again shows it collected
        assertEquals(screen.getString(R.string.collection_success), openDetail("101").findViewById<TextView>(R.id.ivCollectionProduct).text.toString())
    }

    @Test
    fun unknownGroupGoodsShowsTheServerMessage() {
        val host = host()
        GroupDetailActivity.normalProduct(host, "999")
        val screen = follow<GroupDetailActivity>(nextStarted(host)!!)
        // Id 999 is not a group goods: the server's error message appears as a toast and the price
        // field stays empty.
        waitUntil(message = "error toast") { ShadowToast.getTextOfLatestToast() == "拼团商品不存在" }
        assertTrue(screen.findViewById<TextView>(R.id.text_price).text.isEmpty())
    }
}
