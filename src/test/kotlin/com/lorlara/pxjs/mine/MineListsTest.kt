/*
 * Robolectric tests for the list screens reached from the account tab: favourites, coupons, the
 * coupon centre, browsing history, published articles and after-sale. Each test seeds the stub
 * server through API posts or direct state, opens the screen, taps rows and checks both the rows
 * shown and the server's records. `fromGrid` opens the account tab and follows the entry tapped
 * there. `list` finds the one visible `RecyclerView` with a given id, even inside a pager, and
 * `clickRow` taps one of its rows. `listsNeedLogin` checks only the server's answers.
 */
package com.lorlara.pxjs.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.mine.ui.AfterSaleActivity
import com.lorlara.pxjs.module.mine.ui.CollectionActivity
import com.lorlara.pxjs.module.mine.ui.CouponActivity
import com.lorlara.pxjs.module.mine.ui.CouponCenterActivity
import com.lorlara.pxjs.module.mine.ui.PublishListActivity
import com.lorlara.pxjs.module.mine.ui.VisitLogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import shopstub.mine
import shopstub.orders
import shopstub.recordVisit
import shopstub.refunds

class MineListsTest : MineTestBase() {

    /** Opens the Mine tab and taps the grid entry [title]. */
    private fun <T : Activity> fromGrid(title: String): T {
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(2)!!.select()
        waitText(main, title)
        click(main, title)
        // The caller's type argument picks `T`, for example `fromGrid<CouponActivity>("优惠券")`.
        return follow(nextStarted(main)!!)
    }

    /** The visible list [id] of [screen] (inside the shown page of a pager). */
    private fun list(screen: Activity, id: Int): RecyclerView {
        // The tree is laid out first, as `click` does, so `isShown` and the row holders reflect a
        // measured screen.
        layout(screen.window.decorView)
        val all = ArrayList<RecyclerView>()
        // Pager pages can each hold a list with the same id; `isShown` keeps only those whose
        // whole ancestor chain is visible.
        fun walk(v: View) { if (v is RecyclerView && v.id == id && v.isShown) all += v; if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(screen.window.decorView)
        // `first` throws if no visible list matched, which fails the test there.
        return all.first()
    }

    private fun clickRow(screen: Activity, id: Int, position: Int) {
        // Holders exist only for laid-out rows, so `!!` fails for a position that is off screen.
        list(screen, id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle(100)
    }

    @Test
    fun mine9_cancelOneGoodsCollectionThenSeeShops() {
        login()
        // 101 is collected before 102, so 102 sits first in a newest-first list.
        post("api/goods/collectGoods", "goods_id" to "101"); post("api/goods/collectGoods", "goods_id" to "102")
        post("api/shops/collect", "shop_id" to "2")
        val screen = fromGrid<CollectionActivity>("我的收藏")
        waitText(screen, "脐橙")
        assertTrue(texts(screen).contains("红富士苹果"))
        click(screen, "管理")
        // In manage mode a row tap selects the row instead of opening it.
        clickRow(screen, R.id.rvCollection, 0)  // newest first: 脐橙
        click(screen, "取消收藏")
        pump(screen, "cancelled") { !texts(screen).contains("脐橙") }
        // Only the selected row is cancelled, so goods 101 stays collected.
        assertTrue(post("api/goods/goodsInfo", "id" to "101").contains("\"is_collect\":true"))
        // The second pager page lists the collected shops.
        screen.findViewById<ViewPager2>(R.id.vpCollection).currentItem = 1
        waitText(screen, "好厨房旗舰店")
    }

    @Test
    fun mine10_myCouponsAndTheUsedHistory() {
        val token = login()
        post("api/coupon/getCoupon", "id" to "101")
        // Marks coupon 1 as used by this user, keyed as "userId:1" in the server's state set.
        server.state("used_coupons") { HashSet<String>() } += "${user(token).id}:1"
        val screen = fromGrid<CouponActivity>("优惠券")
        waitText(screen, "全场满99减15")
        assertTrue(texts(screen).contains("平台无门槛5元"))
        assertFalse("used coupons leave the list", texts(screen).contains("平台满50减10"))
        click(screen, "历史记录")
        // The history is another `CouponActivity`, started from the first one.
        val history = follow<CouponActivity>(nextStarted(screen)!!)
        waitText(history, "平台满50减10")
        // An unused coupon must not appear in the history.
        assertFalse(texts(history).contains("平台无门槛5元"))
    }

    @Test
    fun mine11_claimACouponInTheCentre() {
        val token = login()
        val centre = launch(CouponCenterActivity::class.java)
        waitText(centre, "好厨房满100减20")
        assertFalse("expired coupons are not offered", texts(centre).contains("去年的满50减5"))
        // The coupon centre's list reuses the `rvCollection` id.
        val rv = list(centre, R.id.rvCollection)
        // Finds the row by its text rather than by position; every row must be laid out for `!!`
        // to hold.
        val row = (0 until rv.adapter!!.itemCount).first { p -> texts(rv.findViewHolderForAdapterPosition(p)!!.itemView).contains("全场满99减15") }
        rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.tvCouponGet).performClick()
        // The claim is confirmed in the server's claimed map before the toast is checked.
        pump(centre, "claimed") { server.mine().claimed[user(token).id]?.contains(101) == true }
        pump(centre, "toast") { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // A second claim of coupon 101 is refused.
        assertTrue(post("api/coupon/getCoupon", "id" to "101").contains("您已领取过该优惠券"))
    }

    @Test
    fun mine12_browsingHistoryDeleteSelected() {
        val token = login()
        // Visits 101 then 201, so goods 201 (不粘炒锅) is the newest and sits in row 0.
        server.recordVisit(user(token), 101); server.recordVisit(user(token), 201)
        val screen = fromGrid<VisitLogActivity>("浏览记录")
        waitText(screen, "不粘炒锅")
        click(screen, "编辑")
        clickRow(screen, R.id.rvVisitLog, 0)
        click(screen, "删除")
        pump(screen, "deleted") { !texts(screen).contains("不粘炒锅") }
        assertTrue(texts(screen).contains("红富士苹果"))
        // Exactly one visit remains for this user after deleting one row.
        assertEquals(1, server.mine().visits[user(token).id]!!.size)
    }

    @Test
    fun mine13_myPublishedArticles() {
        val token = login()
        // The member flag is set before submitting, because the server refuses posts from
        // non-members (see `FindTest.publishIsForMembersOnly`).
        user(token).fields["is_member"] = 1
        post("api/find/submit", "content" to "今天的苹果很甜", "goods_id" to "101")
        val screen = fromGrid<PublishListActivity>("我的发布")
        waitText(screen, "今天的苹果很甜")
        assertTrue(texts(screen).contains("红富士苹果"))
    }

    @Test
    fun mine14_afterSaleList() {
        val token = login()
        val uid = user(token).id
        // A paid order with its shop and goods; the after-sale row shows the shop name and the
        // goods' spec from here.
        server.orders() += mutableMapOf<String, Any?>("id" to 5001, "user_id" to uid, "order_status" to "0", "pay_status" to "1", "shipping_status" to "0",
            "shops" to mapOf("id" to 1, "shop_name" to "鲜果小铺", "shop_img" to ""),
            "order_goods" to mutableListOf(mutableMapOf<String, Any?>("goods_id" to 101, "goods_name" to "红富士苹果", "spec_key_name" to "5斤装", "image" to "")))
        // A refund of `type` 1 and `status` 0 is expected to read 仅退款 and 待处理 in the row.
        server.refunds() += mutableMapOf<String, Any?>("id" to 6001, "user_id" to uid, "order_id" to 5001, "goods_id" to 101, "type" to 1, "status" to 0, "refund_money" to "19.90")
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(2)!!.select()
        waitText(main, "售后")
        click(main, "售后")
        val screen = follow<AfterSaleActivity>(nextStarted(main)!!)
        waitText(screen, "红富士苹果")
        assertTrue(texts(screen).containsAll(listOf("鲜果小铺", "5斤装", "仅退款", "待处理")))
    }

    @Test
    fun listsNeedLogin() {
        // Without a login both lists answer with code 401.
        assertTrue(post("api/user/collectList").contains("\"code\":401"))
        assertTrue(post("api/user/visitLog").contains("\"code\":401"))
    }
}
