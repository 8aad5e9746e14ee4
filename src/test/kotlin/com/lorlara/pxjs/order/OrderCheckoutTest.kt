/*
 * Robolectric tests of checkout cover buy-now and cart orders, coupons, buyer notes, address
 * changes, group orders and the balance, UnionPay, Alipay and WeChat payment paths. Each UI test
 * starts OrderSubmitActivity or OrderSubmitGroupActivity from a host, waits for the totals and
 * submits. It then picks a pay method in the popup and checks both the screen started next and the
 * orders the server recorded. Payments that rely on an outside app only leave a pay request on the
 * server, so the test marks the order paid itself and, for WeChat, feeds the answer through
 * WXPayEntryActivity. checkoutRules posts to the API directly to check the server's refusals.
 */
package com.lorlara.pxjs.order

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.ui.BankListActivity
import com.lorlara.pxjs.module.mine.ui.PaySuccessActivity
import com.lorlara.pxjs.module.mine.ui.SelectBankActivity
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import com.lorlara.pxjs.module.order.ui.OrderSubmitActivity
import com.lorlara.pxjs.module.order.ui.group.GroupOrderListActivity
import com.lorlara.pxjs.module.order.ui.group.OrderSubmitGroupActivity
import com.lorlara.pxjs.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import shopstub.cartOf
import shopstub.goodsById
import shopstub.int
import shopstub.specPriceOf
import shopstub.markOrderPaid
import shopstub.orders
import shopstub.payRequests

class OrderCheckoutTest : OrderTestBase() {

    /**
     * By default, buys two of spec 1011 of goods 101 at once; the page counts as loaded once the
     * total label appears.
     */
    private fun buyNow(goodsId: Int = 101, specId: Int = 1011, num: Int = 2): OrderSubmitActivity {
        val host = host()
        OrderSubmitActivity.buyNow(host, goodsId, specId, num)
        return next(host, OrderSubmitActivity::class.java).also { waitText(it, "合计") }
    }

    /** Submits the checkout on screen and picks [payText] in the pay popup. */
    private fun submitAndPay(screen: Activity, payText: String) {
        screen.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        payBy(payText)
    }

    @Test
    fun order1_buyNowWithShopAndPlatformCouponsAndANotePaysByBalance() {
        login(); address(); user.fields["money"] = "100.00"
        val screen = buyNow()
        // 2 x 19.90, the first platform coupon (5 off) is applied at once
        assertTrue(shows(screen, "34.80"))
        val rv = screen.findViewById<RecyclerView>(R.id.rvOrder)
        // The shop coupon popup lists coupons with their validity range; picking the first takes
        // 3.00 more off, from 34.80 to 31.80.
        clickInRow(rv, "鲜果小铺", R.id.viewSelectShopCoupon)
        val coupons = popup().findViewById<RecyclerView>(R.id.recyclerView)
        layout(coupons.rootView)
        assertTrue(texts(coupons).contains("2026-01-01到2099-12-31"))
        coupons.getChildAt(0).performClick()
        waitText(screen, "31.80")
        // The note goes into the first order row's note field, which has to be laid out before it
        // can be found.
        layout(rv); rv.getChildAt(0).findViewById<EditText>(R.id.tvOrderGoodsDesc).setText("尽快发货")
        submitAndPay(screen, "余额支付")
        pump("pay success") { startedName(screen) == PaySuccessActivity::class.java.name }
        val order = server.orders().single()
        // coupon_price 8.00 is the platform 5.00 plus the shop 3.00, and the balance falls from
        // 100.00 by 31.80 to 68.20.
        assertEquals(listOf("1", "31.80", "8.00", "尽快发货"), listOf(order["pay_status"], order["order_amount"], order["coupon_price"], order["user_note"]))
        assertEquals("68.20", user.fields["money"])
    }

    @Test
    fun order2_cartCheckoutOfTwoShopsThenClosingThePayPopupOpensTheUnpaidList() {
        login(); address()
        post("api/cart/add", "goods_id" to "101", "item_id" to "1011", "goods_num" to "1")
        post("api/cart/add", "goods_id" to "201", "item_id" to "2011", "goods_num" to "1")
        val host = host()
        // The user's cart row ids, joined with commas, form the cart selection.
        OrderSubmitActivity.cartBuy(host, server.cartOf(user.id).joinToString(",") { it.id.toString() })
        val screen = next(host, OrderSubmitActivity::class.java)
        // 19.90 + 129.00 less the platform coupon "50 off 10"
        waitText(screen, "138.90")
        assertTrue(shows(screen, "鲜果小铺") && shows(screen, "好厨房旗舰店"))
        screen.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        waitPayPopup()
        // Closing the pay popup without paying starts the order list at index 1; the two shops'
        // goods become two unpaid orders and the cart is emptied.
        popup().findViewById<android.view.View>(R.id.ivClose).performClick()
        val list = nextStarted(screen)!!
        assertEquals(OrderListActivity::class.java.name, list.component!!.className)
        assertEquals(1, list.getIntExtra("index", -1))
        assertEquals(2, server.orders().size)
        assertTrue(server.orders().all { it["pay_status"] == "0" } && server.cartOf(user.id).isEmpty())
    }

    @Test
    fun order3_unionPaySendsToAddACardFirstThenToTheSavedCards() {
        login(); address()
        var screen = buyNow()
        submitAndPay(screen, "银联支付")
        // With no saved card, UnionPay opens the bank list so a card can be added.
        pump("bank list") { startedName(screen) == BankListActivity::class.java.name }
        // bind a card with the SMS code the bank sends
        val out = Regex("\"out_trade_no\":\"(\\w+)\"").find(post("api/user/bindingBank", "buyer_name" to "张三",
            "buyer_card_number" to "6222000011112222", "buyer_mobile" to "13700000000", "pyerIDNo" to "110101199001011234"))!!.groupValues[1]
        // The out_trade_no from the binding call and the code the server recorded for the card's
        // phone confirm the card, so the next checkout finds a saved card.
        post("api/user/confirmBank", "out_trade_no" to out, "mobile_verify_code" to server.smsCodes["13700000000"]!!)
        screen = buyNow()
        submitAndPay(screen, "银联支付")
        // With a saved card, the same choice opens the card picker instead.
        pump("select bank") { startedName(screen) == SelectBankActivity::class.java.name }
        // quick pay: the card's phone gets a code, fastConfirm checks it; the bank's own confirmation never comes here
        val sn = server.orders().last()["order_sn"] as String
        // payOrder refuses ysepay with an empty bank_id; given the saved card's id, it returns the
        // paysn that fastConfirm needs.
        assertTrue(post("api/order/payOrder", "order_id" to "0", "order_sn" to sn, "pay_type" to "ysepay", "bank_id" to "").contains("请选择银行卡"))
        val card = Regex("\"id\":\"(\\d+)\"").find(post("api/user/bank"))!!.groupValues[1]
        val paysn = Regex("\"paysn\":\"(\\w+)\"").find(post("api/order/payOrder", "order_id" to "0", "order_sn" to sn, "pay_type" to "ysepay", "bank_id" to card))!!.groupValues[1]
        // A wrong code is rejected and the code sent to the card's phone is accepted, yet the
        // order stays unpaid.
        assertTrue(post("api/user/fastConfirm", "paysn" to paysn, "mobile_verify_code" to "000000", "out_trade_no" to sn).contains("验证码错误"))
        assertTrue(post("api/user/fastConfirm", "paysn" to paysn, "mobile_verify_code" to server.smsCodes["13700000000"]!!, "out_trade_no" to sn).contains("\"code\":1"))
        assertEquals("0", server.orders().last()["pay_status"])
    }

    @Test
    fun misc1_weChatAndAlipayOnlyGetThePayRequestAndWeChatsAnswerReachesTheScreen() {
        login(); address()
        var screen = buyNow()
        submitAndPay(screen, "支付宝支付")
        // Alipay and WeChat only lead to pay requests on the server; neither marks an order paid.
        pump("alipay request") { server.payRequests().any { it["pay_type"] == "alipay" } }
        screen = buyNow()
        submitAndPay(screen, "微信支付")
        pump("wechat request") { server.payRequests().any { it["pay_type"] == "wechat" } }
        assertTrue(server.orders().all { it["pay_status"] == "0" })
        // WeChat pays (a test's own call) and answers through WXPayEntryActivity
        server.markOrderPaid(server.orders().last()["order_sn"] as String)
        // A PayResp with errCode 0 is handed to WXPayEntryActivity, and the checkout screen still
        // open must then start PaySuccessActivity.
        launch(WXPayEntryActivity::class.java).onResp(PayResp().apply { errCode = 0; extData = "0" })
        pump("pay success") { startedName(screen) == PaySuccessActivity::class.java.name }
    }

    @Test
    fun order16_pickingAnotherAddressReloadsTheCheckoutWithIt() {
        login(); address("张三"); address("李四")
        val screen = buyNow()
        assertTrue(shows(screen, "张三"))
        screen.findViewById<android.view.View>(R.id.btnAddress).performClick()
        // btnAddress starts the address manager; the test launches that intent, picks the second
        // address and returns the manager's result intent to the checkout through receiveResult.
        val intent = nextStarted(screen)!!
        val manager = follow<AddressManagerActivity>(intent)
        waitText(manager, "李四")
        clickInRow(manager.findViewById(R.id.rvAddress), "李四", 0)
        val result = shadowOf(manager).resultIntent
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, result)
        waitText(screen, "李四")
        screen.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        pump("order") { server.orders().isNotEmpty() }
        // The order submitted after the reload must carry the picked consignee.
        assertEquals("李四", server.orders().single()["consignee"])
    }

    @Test
    fun order18_groupCheckoutOpensAGroupAndPaysByBalance() {
        login(); address(); user.fields["money"] = "50.00"
        val host = host()
        OrderSubmitGroupActivity.groupBuyNow(host, 101, 1011, 1)
        val screen = next(host, OrderSubmitGroupActivity::class.java)
        // The group price 15.9 marks the page as loaded; paying by balance takes 50.00 down by
        // 15.90 to 34.10 and opens the group order list.
        waitText(screen, "15.9")
        submitAndPay(screen, "余额支付")
        pump("group list") { startedName(screen) == GroupOrderListActivity::class.java.name }
        val order = server.orders().single()
        // A newly opened and paid group order has group set to true, pay_status "1" and status 10.
        assertEquals(listOf(true, "1", 10), listOf(order["group"], order["pay_status"], order["status"]))
        assertEquals("34.10", user.fields["money"])
    }

    @Test
    fun order18_groupCheckoutByWeChatHandsThePayRequestOn() {
        login(); address()
        val host = host()
        OrderSubmitGroupActivity.groupBuyNow(host, 101, 1011, 1, group_id = 9001)
        val screen = next(host, OrderSubmitGroupActivity::class.java)
        waitText(screen, "15.9")
        submitAndPay(screen, "微信支付")
        pump("wechat") { server.payRequests().any { it["pay_type"] == "wechat" } }
        assertEquals("0", server.orders().single()["pay_status"])
        // the seeded group 9001 lacks one member: paying completes it
        server.markOrderPaid(server.orders().single()["order_sn"] as String)
        // Status 20 here, against 10 for a freshly opened group, marks the joined group as
        // complete.
        assertEquals(20, server.orders().single()["status"])
    }

    @Test
    fun checkoutRules_stockAddressCouponsAndBalance() {
        login()
        // Goods 202, spec 2021, is refused for lack of stock, and address_id 0 is refused before
        // any order is made.
        assertTrue(post("api/cart/buyNow", "goods_id" to "202", "goods_num" to "1", "item_id" to "2021").contains("库存不足"))
        val noAddress = post("api/order/submitOrder", "address_id" to "0", "share_id" to "0", "coupon_id" to "0",
            "cart_list" to """[{"shop_id":1,"user_note":"","coupon_id":0,"goods_id":102,"goods_num":1,"item_id":1021,"cart_ids":""}]""")
        assertTrue(noAddress.contains("请选择收货地址"))
        val a = address()
        // coupon 1 needs 50: not for a 25.00 order
        assertTrue(post("api/order/submitOrder", "address_id" to "$a", "share_id" to "0", "coupon_id" to "1",
            "cart_list" to """[{"shop_id":1,"user_note":"","coupon_id":0,"goods_id":102,"goods_num":1,"item_id":1021,"cart_ids":""}]""").contains("优惠券不可用"))
        // The new order is then paid from a balance too small for it, and afterwards the stock of
        // spec 1021 is read from the server's goods data.
        val order = placeOrder()
        assertTrue(post("api/order/payOrder", "order_id" to "${order.id}", "order_sn" to "0", "pay_type" to "user_money").contains("余额不足"))
        assertEquals(79, specPriceOf(server.goodsById(102)!!, 1021)!!.int("store_count"))
    }
}
