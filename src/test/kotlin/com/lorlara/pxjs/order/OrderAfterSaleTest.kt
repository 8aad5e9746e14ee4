/*
 * Robolectric tests follow an order after checkout: status-tabbed lists, paying later, cancelling,
 * confirming receipt, deleting, tracking, reviews, the after-sale refund flow, address editing and
 * the web pay page. Orders come from OrderTestBase helpers such as placeOrder and placeGroupOrder.
 * Direct server calls (markOrderPaid, shipOrder, reviewRefund) then move each order to the status
 * a test needs. UI actions are checked by their effect on the order maps the server keeps, such as
 * o["pay_status"], and pump waits until that effect appears. orderRules_statusGuardsOnTheServer
 * skips the UI and posts to the API to check each status guard's error message.
 */
package com.lorlara.pxjs.order

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.ui.PaySuccessActivity
import com.lorlara.pxjs.module.order.adapter.OrderListAdapter
import com.lorlara.pxjs.module.order.ui.AddressEditActivity
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import com.lorlara.pxjs.module.order.ui.OrderChooseTypeActivity
import com.lorlara.pxjs.module.order.ui.OrderDetailActivity
import com.lorlara.pxjs.module.order.ui.OrderEvaluatePublishActivity
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import com.lorlara.pxjs.module.order.ui.OrderRefundDetailActivity
import com.lorlara.pxjs.module.order.ui.OrderRefundShippingActivity
import com.lorlara.pxjs.module.order.ui.OrderRefundSubmitActivity
import com.lorlara.pxjs.module.order.ui.OrderShippingActivity
import com.lorlara.pxjs.module.order.ui.WebPayActivity
import com.lorlara.pxjs.module.order.ui.group.GroupOrderListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import shopstub.addresses
import shopstub.markOrderPaid
import shopstub.orders
import shopstub.payRequests
import shopstub.refunds
import shopstub.reviewRefund
import shopstub.shipOrder

class OrderAfterSaleTest : OrderTestBase() {

    /**
     * Opens an order's detail, with group choosing the group-order variant, and returns once the
     * shop name is shown, which marks the detail as loaded.
     */
    private fun detail(id: Long, group: Boolean = false): OrderDetailActivity {
        val host = host()
        OrderDetailActivity.open(host, id, group)
        return next(host, OrderDetailActivity::class.java).also { waitText(it, "鲜果小铺") }
    }

    private fun list(index: Int): OrderListActivity {
        val host = host()
        OrderListActivity.open(host, index)
        return next(host, OrderListActivity::class.java)
    }

    /**
     * Returns -1 while the page's list or its OrderListAdapter is not there yet, so a wait for a
     * count of 0 cannot pass before the page has loaded.
     */
    private fun count(a: Activity) = (rowsOrNull(a)?.adapter as? OrderListAdapter)?.data?.size ?: -1

    private fun rows(a: Activity): RecyclerView = rowsOrNull(a)!!

    /** The list of the page the pager shows (FragmentStateAdapter tags its pages "f" + position). */
    private fun rowsOrNull(a: Activity): RecyclerView? {
        // Layout runs first so the pager's current page has views to search.
        layout(a.window.decorView)
        val page = a.findViewById<ViewPager2>(R.id.vpOrderList).currentItem
        return (a as FragmentActivity).supportFragmentManager.findFragmentByTag("f$page")?.view?.findViewById(R.id.rvOrderList)
    }

    @Test
    fun order4_listsByStatusTabs() {
        login()
        val a = address()
        // Three orders: one left unpaid, one paid and one paid and shipped, so the to-ship and
        // to-receive tabs each list one order and the completed tab none.
        placeOrder(addressId = a)
        val paid = placeOrder(101, 1011, addressId = a); server.markOrderPaid(paid["order_sn"] as String)
        val shipped = placeOrder(addressId = a); server.markOrderPaid(shipped["order_sn"] as String); server.shipOrder(shipped.id.toInt())
        val screen = list(0)
        // Tabs are picked by their label text; each wait checks the reloaded page's row count and,
        // for the two middle tabs, the goods name or button that tells the rows apart.
        pump("all") { count(screen) == 3 }
        click(screen, "待发货")
        pump("to ship") { count(screen) == 1 && texts(rows(screen)).contains("红富士苹果") }
        click(screen, "待收货")
        pump("to receive") { count(screen) == 1 && texts(rows(screen)).contains("查看物流") }
        click(screen, "已完成")
        pump("none completed") { count(screen) == 0 }
    }

    @Test
    fun order6_and_order7_payLaterAndCancelFromTheList() {
        // The balance is set to 100.00 so the balance payment below can succeed.
        login(); user.fields["money"] = "100.00"
        val a = address()
        val first = placeOrder(addressId = a)
        val second = placeOrder(101, 1011, addressId = a)
        // Index 1 opens the unpaid tab, where both new orders start.
        val screen = list(1)
        pump("unpaid") { count(screen) == 2 }
        // the second row: the paid row leaves the list, the other stays
        clickInRow(rows(screen), "脐橙", R.id.tvOrderListPay)
        payBy("余额支付")
        // Paying the first order's row sets its pay_status to "1" and removes that row, leaving
        // only the second order, whose cancel then sets order_status to "3" and empties the list.
        pump("paid") { first["pay_status"] == "1" && count(screen) == 1 }
        assertTrue(texts(rows(screen)).contains("红富士苹果"))
        clickInRow(rows(screen), "红富士苹果", R.id.tvOrderListCancel)
        pump("cancelled") { second["order_status"] == "3" && count(screen) == 0 }
    }

    @Test
    fun order6_payLaterFromTheListByWeChatShowsNoSuccessBeforeWeChatAnswers() {
        login()
        val order = placeOrder()
        val screen = list(1)
        pump("unpaid") { count(screen) == 1 }
        clickInRow(rows(screen), "脐橙", R.id.tvOrderListPay)
        payBy("微信支付")
        pump("wechat request") { server.payRequests().any { it["pay_type"] == "wechat" } }
        // Once the WeChat request reaches the server, settle lets pending work run; with no answer
        // from WeChat, there must be no success toast and pay_status must still be "0".
        settle()
        assertNotEquals("支付成功", toast())
        assertEquals("0", order["pay_status"])
    }

    @Test
    fun order6_payLaterFromTheDetailByBalance() {
        login(); user.fields["money"] = "100.00"
        val o = placeOrder()
        val screen = detail(o.id)
        // The pay button shows only after the unpaid detail has loaded, so the wait comes before
        // the click.
        pump("pay shown") { screen.findViewById<View>(R.id.tvOrderListPay).isShown }
        screen.findViewById<View>(R.id.tvOrderListPay).performClick()
        // The balance option is picked in the pay popup and btnPay confirms it; success must both
        // mark the order paid and start PaySuccessActivity.
        click(popup(), "余额支付")
        popup().findViewById<View>(R.id.btnPay).performClick()
        pump("paid") { o["pay_status"] == "1" }
        pump("pay success page") { startedName(screen) == PaySuccessActivity::class.java.name }
    }

    @Test
    fun order17_and_order19_groupOrderListAndInvite() {
        login()
        val a = address()
        // Two group orders: a paid one whose group is still forming and an unpaid one; the all tab
        // lists both.
        val forming = placeGroupOrder(addressId = a); server.markOrderPaid(forming["order_sn"] as String)
        val unpaid = placeGroupOrder(addressId = a)
        val host = host()
        GroupOrderListActivity.open(host, 0)
        val screen = next(host, GroupOrderListActivity::class.java)
        pump("all") { count(screen) == 2 }
        // Rows are found by their status text; the cancelled unpaid order stays listed, now
        // showing the cancelled label.
        clickInRow(rows(screen), "待付款", R.id.tvOrderListCancel)
        pump("cancelled") { unpaid["order_status"] == "3" && texts(rows(screen)).contains("已取消") }
        click(screen, "拼团中")
        pump("forming") { count(screen) == 1 }
        clickInRow(rows(screen), "拼团中", R.id.tvOrderGroup)
        assertTrue(texts(popup()).contains("微信好友"))
        popup().findViewById<View>(R.id.tvShareWx).performClick()
        // The invite popup offers WeChat friends, and the share click only yields a toast asking
        // to install WeChat first.
        assertEquals("请先安装微信", toast())
        // ORDER-5: a group order's row opens its own detail
        clickInRow(rows(screen), "拼团中", 0)
        waitText(next(screen, OrderDetailActivity::class.java), "红富士苹果")
        // the group's time runs out short of members: it fails, and a failed group order can be deleted
        forming["group_end"] = 0L
        click(screen, "拼团失败")
        pump("failed") { count(screen) == 1 }
        clickInRow(rows(screen), "拼团失败", R.id.tvOrderListDelete)
        pump("deleted") { forming["deleted"] == true }
    }


    @Test
    fun order5_detailShowsStatusAddressGoodsPricesAndTheLatestTrackingLine() {
        login()
        // Two of goods 101 at 19.90 each give the 39.80 the detail must show, and shipping adds
        // the tracking line the detail waits for.
        val o = placeOrder(101, 1011, 2); server.markOrderPaid(o["order_sn"] as String); server.shipOrder(o.id.toInt())
        val screen = detail(o.id)
        waitText(screen, "商家已发货")
        assertTrue(shows(screen, "张三") && shows(screen, "红富士苹果") && shows(screen, "39.80"))
    }


    @Test
    fun order8_and_order9_confirmReceiptAndDeleteACancelledOrder() {
        login()
        val a = address()
        val o = placeOrder(addressId = a); server.markOrderPaid(o["order_sn"] as String); server.shipOrder(o.id.toInt())
        val screen = detail(o.id)
        pump("confirm shown") { screen.findViewById<View>(R.id.tvOrderListConfirm).isShown }
        screen.findViewById<View>(R.id.tvOrderListConfirm).performClick()
        // Receipt is confirmed in a popup whose confirm button is tvUserNicknameConfirm; the
        // server then sets order_status to "2".
        popup().findViewById<View>(R.id.tvUserNicknameConfirm).performClick()
        pump("received") { o["order_status"] == "2" }
        val c = placeOrder(addressId = a)
        // The second order is cancelled through the API, which gives its detail the state that
        // offers the delete button.
        post("api/order/cancelOrder", "order_id" to "${c.id}")
        val cancelled = detail(c.id)
        pump("delete shown") { cancelled.findViewById<View>(R.id.tvOrderListDelete).isShown }
        cancelled.findViewById<View>(R.id.tvOrderListDelete).performClick()
        pump("deleted") { c["deleted"] == true }
        // After deletion the order index no longer lists the id; the trailing comma keeps an id
        // such as 1 from matching 12.
        assertFalse(post("api/order/index", "type" to "all").contains("\"id\":${c.id},"))
    }

    @Test
    fun order10_trackingShowsCourierNumberAndTimeline() {
        login()
        val o = placeOrder(); server.markOrderPaid(o["order_sn"] as String); server.shipOrder(o.id.toInt(), "SF123")
        val host = host()
        OrderShippingActivity.start(host, o.id)
        val screen = next(host, OrderShippingActivity::class.java)
        waitText(screen, "商家已发货")
        assertTrue(shows(screen, "顺丰速运") && shows(screen, "SF123"))
        // a group order's tracking
        val g = placeGroupOrder(); server.markOrderPaid(g["order_sn"] as String); server.shipOrder(g.id.toInt(), "SF456")
        OrderShippingActivity.start(host, g.id, true)
        waitText(next(host, OrderShippingActivity::class.java), "SF456")
    }

    @Test
    fun order11_reviewTheGoodsOfACompletedOrder() {
        login()
        val o = placeOrder(); server.markOrderPaid(o["order_sn"] as String); server.shipOrder(o.id.toInt())
        // Confirming receipt through the API completes the order, which the detail needs before it
        // offers a review.
        post("api/order/confirm", "order_id" to "${o.id}")
        val screen = detail(o.id)
        pump("evaluate shown") { screen.findViewById<View>(R.id.tvOrderListEvaluate).isShown }
        screen.findViewById<View>(R.id.tvOrderListEvaluate).performClick()
        val publish = next(screen, OrderEvaluatePublishActivity::class.java)
        waitText(publish, "脐橙")
        // The middle rating is picked by its label and is stored as goods_rank 2.
        click(publish, "中评")
        // Layout runs before the search so the row holding etEvaluate exists in the view tree.
        layout(publish.window.decorView)
        (find(publish.window.decorView) { it.id == R.id.etEvaluate } as EditText).setText("很甜")
        publish.findViewById<View>(R.id.tvOrderEvaluateConfirm).performClick()
        pump("commented") { o["commented"] == true }
        // Exactly one comment must be stored, for goods 102 with rank 2 and the entered text.
        @Suppress("UNCHECKED_CAST")
        val c = (server.state["comments"] as List<Map<String, Any?>>).single()
        assertEquals(listOf<Any?>(102, 2, "很甜"), listOf(c["goods_id"], c["goods_rank"], c["content"]))
    }

    @Test
    fun order12_to_order14_afterSaleRequestReturnShippingAndUndo() {
        login()
        // The order is paid but not shipped when after-sale is requested.
        val o = placeOrder(); server.markOrderPaid(o["order_sn"] as String)
        var screen = detail(o.id)
        click(screen, "申请售后")
        val choose = next(screen, OrderChooseTypeActivity::class.java)
        waitText(choose, "脐橙")
        // viewRefundAndGoods picks the return-and-refund kind, which the refund record stores as
        // type 2.
        choose.findViewById<View>(R.id.viewRefundAndGoods).performClick()
        val submit = next(choose, OrderRefundSubmitActivity::class.java)
        waitText(submit, "25.00")
        submit.findViewById<View>(R.id.viewRefundReason).performClick()
        // The reason is chosen from a popup list and a description typed in; the submitted refund
        // must carry the type, the reason and the description.
        click(popup(), "空包裹")
        submit.findViewById<EditText>(R.id.etRefundDesc).setText("盒子是空的")
        submit.findViewById<View>(R.id.tvRefundSubmit).performClick()
        pump("refund") { server.refunds().isNotEmpty() }
        assertEquals(listOf<Any?>(2, "空包裹", "盒子是空的"), server.refunds().single().let { listOf(it["type"], it["reason"], it["describe"]) })
        // the shop passes it: the goods must be sent back
        server.reviewRefund(o.id.toInt(), 102, 1)
        screen = detail(o.id)
        click(screen, "售后中")
        val refund = next(screen, OrderRefundDetailActivity::class.java)
        waitText(refund, "审核通过")
        refund.findViewById<View>(R.id.tvRefundSend).performClick()
        val ship = next(refund, OrderRefundShippingActivity::class.java)
        ship.findViewById<View>(R.id.viewRefundShipping).performClick()
        // The courier list loads into the popup asynchronously, so each check lays the popup out
        // again before reading its texts.
        pump("companies") { layout(popup()); texts(popup()).contains("圆通速递") }
        click(popup(), "圆通速递")
        ship.findViewById<EditText>(R.id.etRefundShippingNo).setText("YT100")
        ship.findViewById<View>(R.id.tvRefundShippingConfirm).performClick()
        pump("sent back") { server.refunds().single()["shipping_no"] == "YT100" }
        // undo the request
        refund.findViewById<View>(R.id.tvRefundUndo).performClick()
        popup().findViewById<View>(R.id.tvUserNicknameConfirm).performClick()
        pump("undone") { server.refunds().single()["status"] == -2 }
        assertEquals(0, (o["order_goods"] as List<Map<String, Any?>>).single()["refund_status"])
    }

    @Test
    fun order15_addAndEditAnAddressWithTheAreaPicker() {
        login()
        val host = host()
        AddressManagerActivity.open(host)
        val manager = next(host, AddressManagerActivity::class.java)
        manager.findViewById<View>(R.id.btnAddAddress).performClick()
        val addIntent = nextStarted(manager)!!
        val edit = follow<AddressEditActivity>(addIntent)
        edit.findViewById<EditText>(R.id.etAddressName).setText("王五")
        edit.findViewById<EditText>(R.id.etAddressMobile).setText("13611112222")
        edit.findViewById<EditText>(R.id.etAddressDetailArea).setText("长安街2号")
        // The click is repeated inside the wait because the area picker dialog only opens once its
        // data is ready; the positive button then accepts the area it shows.
        pump("area picker") { edit.findViewById<View>(R.id.tvAddressArea).performClick(); ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitText(edit, "北京市北京市东城区")
        edit.findViewById<View>(R.id.btnAddAddress).performClick()
        pump("saved") { server.addresses().isNotEmpty() }
        assertEquals("北京市北京市东城区长安街2号", server.addresses().single()["full_address"])
        // The edit page was followed by hand rather than returned to the manager, so the OK result
        // is delivered directly to make the manager reload its list.
        shadowOf(manager).receiveResult(addIntent, Activity.RESULT_OK, null)
        waitText(manager, "王五")
        // Clicking child 0 of the address row opens that address for editing; the form fills
        // asynchronously, hence the wait for the name.
        clickInRow(manager.findViewById(R.id.rvAddress), "王五", 0)
        val editing = next(manager, AddressEditActivity::class.java)
        pump("filled") { editing.findViewById<EditText>(R.id.etAddressName).text.toString() == "王五" }
        editing.findViewById<EditText>(R.id.etAddressName).setText("王六")
        editing.findViewById<View>(R.id.btnSaveAddress).performClick()
        pump("renamed") { server.addresses().single()["consignee"] == "王六" }
    }


    @Test
    fun order20_webPayPagePollsUntilTheOrderIsPaid() {
        login()
        val o = placeOrder()
        val web = launch(WebPayActivity::class.java, Intent(app, WebPayActivity::class.java)
            .putExtra("type", 0).putExtra("order_sn", o["order_sn"] as String).putExtra("data", "<html>pay</html>"))
        // Half a second with the order still unpaid must leave the pay page open.
        settle(500)
        assertFalse(web.isFinishing)
        server.markOrderPaid(o["order_sn"] as String)
        // Once the order is paid, the page's polling starts the order list and finishes the pay
        // page.
        pump("order list") { startedName(web) == OrderListActivity::class.java.name }
        assertTrue(web.isFinishing)
        // The page's timer is disposed so its polling does not outlive the test.
        web.getTimer()?.dispose()
    }

    @Test
    fun orderRules_statusGuardsOnTheServer() {
        login()
        val o = placeOrder()
        // Each call targets a status the order lacks: unshipped, not deletable, unpaid, and after
        // payment not cancellable, not completed and without tracking.
        assertTrue(post("api/order/confirm", "order_id" to "${o.id}").contains("订单未发货"))
        assertTrue(post("api/order/delete", "order_id" to "${o.id}").contains("订单不能删除"))
        assertTrue(post("api/order/applyRefund", "order_id" to "${o.id}", "goods_id" to "102").contains("订单未支付"))
        server.markOrderPaid(o["order_sn"] as String)
        assertTrue(post("api/order/cancelOrder", "order_id" to "${o.id}").contains("订单不能取消"))
        assertTrue(post("api/order/submitComment", "order_id" to "${o.id}", "comment" to "[]").contains("订单未完成"))
        assertTrue(post("api/order/express", "order_id" to "${o.id}").contains("暂无物流信息"))
        // another user sees none of it
        login("13800000002")
        assertTrue(post("api/order/detail", "order_id" to "${o.id}").contains("订单不存在"))
    }
}
