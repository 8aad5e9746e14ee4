/*
 * Drives the turntable, prize and money-mall screens under Robolectric against the in-process shop
 * server, and checks both what the screens show and what the server's member state records. Each
 * test logs in with a starting score or money balance, opens a screen, acts on it, and then waits
 * for the screen or the server state to reach an expected value, because replies arrive
 * asynchronously. Server state is read through state(). Some steps skip the screens and post
 * straight to API paths to check server rules such as refusals and balance limits.
 */
package com.lorlara.pxjs.member

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.ScoreMallListData
import com.lorlara.pxjs.module.member.ui.MemberAwardActivity
import com.lorlara.pxjs.module.member.ui.MemberFCMoneyActivity
import com.lorlara.pxjs.module.member.ui.MemberFCMoneyDetailActivity
import com.lorlara.pxjs.module.member.ui.MemberMoneyExchangeActivity
import com.lorlara.pxjs.module.member.ui.MemberMoneyInfoActivity
import com.lorlara.pxjs.module.member.ui.MemberTurnTableActivity
import com.lorlara.pxjs.module.member.ui.SubmitMoneyOrderActivity
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import shopstub.MemberState
import shopstub.mallOrderPaid
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The lucky turntable with its prizes, and the money mall with its orders and records. */
class MemberLuckAndMoneyTest : MemberTestBase() {
    /**
     * The cast is unchecked against absence, so it throws if no member state is stored under that
     * key.
     */
    private fun state() = server.state["member"] as MemberState

    @Test
    fun member11_drawOnTheTurntableAndSeeTheResult() {
        val u = loginWith(score = 100)
        val table = open<MemberTurnTableActivity> { MemberTurnTableActivity.startActivity(it) }
        // Waits for the count to load before tapping. A score of 100 fits the rule in the comment
        // below: one free draw plus two paid draws at 50 each gives three.
        waitUntil(message = "draws left") { text(table, R.id.tv_turntable_num) == "剩余3次" }
        click(table, R.id.tv_turntable_draw)
        // A non-null entry means the server has recorded a draw for this user, so the result can
        // be looked for.
        waitUntil(message = "drawn") { state().draws[u.id] != null }
        settle()
        // Advances the main looper's clock by eleven seconds, so any work the screen posted with a
        // delay up to then runs before the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // A draw may win nothing. Then prizes stays empty and only the popup is read, without a
        // name check.
        val won = state().prizes.firstOrNull()
        val shown = texts(popup().contentView)
        if (won != null) assertTrue(shown.contains(won["name"].toString()))
        // the free draw costs nothing; the next ones cost 50 FC each
        val logs = state().scoreLogs[u.id].orEmpty().filter { it["memo"] == "幸运转盘" }
        assertTrue(logs.isEmpty())
        // The count falls from three to two after the single free draw.
        waitUntil(message = "draws left after") { text(table, R.id.tv_turntable_num) == "剩余2次" }
    }

    @Test
    fun member11_aDrawTheServerRefusesLeavesTheNextTapFreeToDraw() {
        val u = loginWith(score = 100)
        val table = open<MemberTurnTableActivity> { MemberTurnTableActivity.startActivity(it) }
        waitUntil(message = "draws left") { text(table, R.id.tv_turntable_num) == "剩余3次" }
        // meanwhile the free draw and the FC were spent elsewhere, so the server refuses
        state().draws[u.id] = mutableMapOf(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) to 1)
        // With no score left as well, the paid draw can't be covered either, so the server must
        // refuse it.
        u.fields["score"] = 0
        click(table, R.id.tv_turntable_draw)
        waitUntil(message = "refused") { toast() == "FC不足" }
        // Restores the score so that the second tap can be paid.
        u.fields["score"] = 100
        click(table, R.id.tv_turntable_draw)
        // The day's count rising from one to two proves the second tap reached the server after
        // the refusal. single() relies on today's key being the only one.
        waitUntil(message = "drawn after the refusal") { state().draws[u.id]!!.values.single() == 2 }
    }

    @Test
    fun member12_claimAPrizeToAnAddress() {
        // Enough score to pay for up to sixty direct draws below.
        val u = loginWith(score = 10_000)
        address(u)
        var prizeId = 0
        // Draws through the API until a reply carries a prize that needs an address, and takes its
        // id from the JSON. The regex depends on id, score_lottery and need_address appearing in
        // that order. Once an id is found, later iterations do nothing, and if none is found
        // prizeId stays 0 and the next assert fails.
        repeat(60) { if (prizeId == 0) Regex("\"id\":(\\d+),\"score_lottery\".*\"need_address\":true").find(post("api/lottery/do"))?.let { prizeId = it.groupValues[1].toInt() } }
        assertTrue(prizeId > 0)
        val awards = open<MemberAwardActivity> { MemberAwardActivity.startActivity(it) }
        waitUntil(message = "prizes") { rows(awards, R.id.rvCommon).contains("立即领取") }
        val rv = awards.findViewById<RecyclerView>(R.id.rvCommon)
        // The row's position is the prize's position among this user's prizes in server order.
        // getChildAt only works while that row is laid out.
        val index = state().prizes.filter { it["user"] == u.id }.indexOfFirst { it["id"] == prizeId }
        assertEquals("立即领取", text(rv.getChildAt(index), R.id.tv_award_get))  // still to claim
        rv.getChildAt(index).findViewById<View>(R.id.tv_award_get).performClick()
        val pick = nextStarted(awards)!!
        assertEquals(AddressManagerActivity::class.java.name, pick.component!!.className)
        // Hands back a picked address with id 77, as the address screen would, so the award screen
        // sends the claim.
        shadowOf(awards).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("data", OrderAddressEntity(77, "张三", "13800000001", "上海", true)))
        waitUntil(message = "claimed") { state().prizes.first { it["id"] == prizeId }["status"] == 1 }
        // A second claim of the same prize through the API is refused as already claimed.
        assertTrue(post("api/lottery/receive", "id" to "$prizeId", "address_id" to "77").contains("奖品已领取"))
        u.fields["score"] = 0
        assertTrue(post("api/lottery/do").contains("FC不足"))
    }

    @Test
    fun member13_member14_browseTheMoneyMallAndBuyWithTheBalance() {
        // Money is held as a two-decimal string, and the asserts below compare it as text.
        val u = loginWith(money = "100.00")
        address(u)
        val mall = open<MemberFCMoneyActivity> { MemberFCMoneyActivity.startActivity(it) }
        waitUntil(message = "goods") { rows(mall, R.id.rvCommon).contains("香薰机") }
        mall.findViewById<RecyclerView>(R.id.rvCommon).getChildAt(0).performClick()
        val detail = follow<MemberFCMoneyDetailActivity>(nextStarted(mall)!!)
        waitUntil(message = "detail") { text(detail, R.id.tvProductName) == "香薰机" }
        // the top menu's share opens the share popup with the goods
        click(detail, R.id.ivMore)
        // The share entry in the top menu replaces the menu popup, so popup() now returns the
        // share popup.
        popup().contentView.findViewById<View>(R.id.viewCollection).performClick()
        assertTrue(popup().isShowing && texts(popup().contentView).contains("微信好友"))
        val buy = open<SubmitMoneyOrderActivity> { SubmitMoneyOrderActivity.startActivity(it, ScoreMallListData(goods_id = 601, goods_score = "50", goods_price = "10.00"), -1) }
        waitUntil(message = "preview") { text(buy, R.id.tv_order_title) == "香薰机" }
        assertEquals("-50余额", text(buy, R.id.tv_order_fc_need))
        click(buy, R.id.tv_fc_order_exchange)
        popup().contentView.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming opens the pay picker as the newest popup.
        val pay = popup().contentView
        // the money mall's pay picker offers WeChat and Alipay for the cash part: the request is made, nothing is taken yet
        pay.findViewById<View>(R.id.btnWxPay).performClick()
        pay.findViewById<View>(R.id.btnPay).performClick()
        waitUntil(message = "pay request") { state().moneyOrders.isNotEmpty() }
        // Creating the pay request leaves the balance at 100.00 and takes nothing.
        assertEquals("100.00", u.fields["money"])
        // Only this call marks the order paid. It takes the 50 balance part, so 100.00 becomes
        // 50.00.
        mallOrderPaid(server, state().moneyOrders.single().id)
        assertEquals("50.00", u.fields["money"])
        assertTrue(post("api/money_order/lists").contains("香薰机"))
        // paying all by balance takes the balance part and the price together
        assertTrue(post("api/money_order/submit", "goods_id" to "601", "address_id" to "77", "pay_type" to "10").contains("余额不足"))
        u.fields["money"] = "60.00"
        assertTrue(post("api/money_order/submit", "goods_id" to "601", "address_id" to "77", "pay_type" to "10").contains("\"pay_type\":10"))
        // With exactly 60.00 the order goes through and leaves 0.00.
        assertEquals("0.00", u.fields["money"])
    }

    @Test
    fun member15_member16_moneyRecordsAndExchangeHistory() {
        val u = loginWith(money = "100.00")
        address(u)
        // Submits directly with pay_type 1. The balance ends at 70.00, so this order takes 30.00
        // at once, with no separate paid step.
        post("api/money_order/submit", "goods_id" to "602", "address_id" to "77", "pay_type" to "1")
        val info = open<MemberMoneyInfoActivity> { MemberMoneyInfoActivity.startActivity(it, 1) }
        waitUntil(message = "expense") { rows(info, R.id.rvCommon).contains("兑换颈枕") }
        val history = open<MemberMoneyExchangeActivity> { MemberMoneyExchangeActivity.startActivity(it) }
        waitUntil(message = "history") { rows(history, R.id.rvCommon).contains("颈枕") }
        assertEquals("70.00", u.fields["money"])
    }
}
