/*
 * Tests the FC side of the member area against the stub server, mixing screen flows with direct
 * posts that check server rules. Screen tests open a screen from a plain host, wait for its
 * asynchronous load with waitUntil, click through popups or dialogs and then compare the user's
 * score and money fields. Rule tests post to the API and search the raw JSON reply. Nearly every
 * test starts with loginWith, so it begins from a known score and balance.
 */
package com.lorlara.pxjs.member

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.CalendarView
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.ui.MemberFCDetailActivity
import com.lorlara.pxjs.module.member.ui.MemberFCExchangeActivity
import com.lorlara.pxjs.module.member.ui.MemberFCInfoActivity
import com.lorlara.pxjs.module.member.ui.MemberFCMallActivity
import com.lorlara.pxjs.module.member.ui.MemberFCWithdrawalActivity
import com.lorlara.pxjs.module.member.ui.MemberSignActivity
import com.lorlara.pxjs.module.member.ui.SubmitFCOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopstub.mallOrderPaid

/** FC (score) side of the member area: sign-in, the FC mall, exchanges, records and FC withdrawal. */
class MemberMallTest : MemberTestBase() {

    @Test
    fun member1_signInOnceADayMarksTheDayAndPaysFc() {
        val u = loginWith()
        val sign = open<MemberSignActivity> { MemberSignActivity.startActivity(it) }
        waitUntil(message = "sign state") { text(sign, R.id.tv_sign_state) == "签到领FC" }
        click(sign, R.id.tv_sign_state)
        waitUntil(message = "signed") { text(sign, R.id.tv_sign_state) == "今日已签到" }
        assertEquals("5", text(sign, R.id.tv_sign_score))
        assertEquals(5, u.fields["score"])
        // Reads CalendarView's non-public schemes map by reflection: one entry means only today is
        // marked.
        val schemes = CalendarView::class.java.getDeclaredField("schemes").apply { isAccessible = true }.get(sign.findViewById<CalendarView>(R.id.calendarCenter)) as Map<*, *>
        assertEquals(1, schemes.size)
        // a second tap only says so
        click(sign, R.id.tv_sign_state)
        settle()
        assertEquals("今日已签到", toast())
        // The score is still 5, so the repeated sign-in paid nothing.
        assertEquals(5, u.fields["score"])
    }

    @Test
    fun signInRules_onceADayAndRewardGrowsWithTheRun() {
        val u = loginWith()
        // The first sign-in of a run pays 5, and a second one on the same day is refused.
        assertTrue(post("api/signin/doSign").contains("\"reward\":\"5\""))
        assertTrue(post("api/signin/doSign").contains("今日已签到"))
        // yesterday and the day before were signed too: the third day of a run pays the third reward
        val days = (server.state["member"] as shopstub.MemberState).signs[u.id]!!
        val f = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
        // Clearing removes today's entry, so the next doSign is accepted again. Then the dates one
        // and two days back are added, 86,400,000 ms per day.
        days.clear()
        listOf(1, 2).forEach { back -> days += f.format(java.util.Date(System.currentTimeMillis() - back * 86_400_000L)) }
        assertTrue(post("api/signin/doSign").contains("\"reward\":\"10\""))
        // 5 from the first sign-in plus 10 from the third day of the run gives 15.
        assertEquals(15, u.fields["score"])
    }

    @Test
    fun member6_browseTheFcMallAndOpenGoods() {
        loginWith(score = 1000)
        val mall = open<MemberFCMallActivity> { MemberFCMallActivity.startActivity(it) }
        waitUntil(message = "score") { text(mall, R.id.tv_sign_score) == "1000" }
        waitUntil(message = "goods") { rows(mall, R.id.rvCommon).contains("毛巾套装") }
        // Only some mall goods are listed: this item stays out at 1000 FC.
        assertFalse(rows(mall, R.id.rvCommon).contains("蓝牙耳机"))
        // Child 1 is the second bound row, whose detail must carry common_key 502.
        mall.findViewById<RecyclerView>(R.id.rvCommon).getChildAt(1).performClick()
        val detail = follow<MemberFCDetailActivity>(nextStarted(mall)!!)
        assertEquals(502, detail.intent.getIntExtra("common_key", 0))
        waitUntil(message = "detail") { text(detail, R.id.tvProductName) == "毛巾套装" }
        // the top menu's share opens the share popup with the goods
        click(detail, R.id.ivMore)
        popup().contentView.findViewById<View>(R.id.viewCollection).performClick()
        assertTrue(popup().isShowing && texts(popup().contentView).contains("微信好友"))
    }

    @Test
    fun member7_exchangeFcGoodsPayingTheDifferenceFromTheBalance() {
        val u = loginWith(score = 1000, money = "50.00")
        address(u)
        val detail = open<MemberFCDetailActivity> { MemberFCDetailActivity.startActivity(it, 502, "1000") }
        waitUntil(message = "detail") { text(detail, R.id.tvProductName) == "毛巾套装" }
        click(detail, R.id.btnNotMemberBuyNow)
        val submit = follow<SubmitFCOrderActivity>(nextStarted(detail)!!)
        waitUntil(message = "preview") { text(submit, R.id.tv_order_title) == "毛巾套装" }
        assertEquals("张三 13800000001", text(submit, R.id.tv_order_name))
        // The preview splits the price into 200 FC and 9.90 in cash.
        assertEquals("200积分 + ￥9.90", text(submit, R.id.tv_fc_order_text))
        click(submit, R.id.tv_fc_order_exchange)
        popup().contentView.findViewById<View>(R.id.tvConfirm).performClick()
        val pay = popup().contentView
        // Balance pay has to be chosen before the pay button is pressed.
        pay.findViewById<View>(R.id.btnBalancePay).performClick()
        pay.findViewById<View>(R.id.btnPay).performClick()
        waitUntil(message = "paid") { submit.isFinishing }
        // 1000 − 200 = 800 FC and 50.00 − 9.90 = 40.10; the screen also finishes with RESULT_OK.
        assertEquals(800, u.fields["score"])
        assertEquals("40.10", u.fields["money"])
        assertEquals(Activity.RESULT_OK, shadowOf(submit).resultCode)
    }

    @Test
    fun fcExchangeRules_wechatStaysUnpaidAndShortFcIsRefused() {
        val u = loginWith(score = 300)
        address(u)
        val reply = post("api/scoreOrder/submit", "goods_id" to "503", "address_id" to "77", "pay_type" to "20")
        // At 300 FC, goods 503 is refused.
        assertTrue(reply.contains("FC不足"))
        u.fields["score"] = 1000
        val wx = post("api/scoreOrder/submit", "goods_id" to "503", "address_id" to "77", "pay_type" to "20")
        assertTrue(wx.contains("\"pay_type\":20") && wx.contains("prepayid"))
        // A WeChat order (pay_type 20) returns a prepay answer but takes no FC and is not listed
        // until mallOrderPaid marks it paid. After that the score is 1000 − 800 = 200.
        assertEquals(1000, u.fields["score"])
        assertFalse(post("api/scoreOrder/lists").contains("蓝牙耳机"))
        mallOrderPaid(server, Regex("\"order_id\":\"(\\d+)\"").find(wx)!!.groupValues[1].toInt())
        assertEquals(200, u.fields["score"])
        assertTrue(post("api/scoreOrder/lists").contains("蓝牙耳机"))
        // Address id 0 is refused, even for another item with pay_type 10.
        assertTrue(post("api/scoreOrder/submit", "goods_id" to "501", "address_id" to "0", "pay_type" to "10").contains("请选择收货地址"))
    }

    @Test
    fun member8_member9_fcRecordsAndExchangeHistory() {
        val u = loginWith(score = 1000)
        address(u)
        post("api/signin/doSign")
        post("api/scoreOrder/submit", "goods_id" to "501", "address_id" to "77", "pay_type" to "10")
        // Opened with 0, the records list the sign-in reward but not the exchange.
        val info = open<MemberFCInfoActivity> { MemberFCInfoActivity.startActivity(it, 0) }
        waitUntil(message = "income") { rows(info, R.id.rvCommon).contains("签到奖励") }
        assertFalse(rows(info, R.id.rvCommon).contains("兑换保温杯"))
        val history = open<MemberFCExchangeActivity> { MemberFCExchangeActivity.startActivity(it) }
        waitUntil(message = "history") { rows(history, R.id.rvCommon).contains("保温杯") }
        // 1000 plus the sign-in's 5, minus 300 for goods 501, gives 705.
        assertEquals(705, u.fields["score"])
    }

    @Test
    fun member10_withdrawFcToTheBalance() {
        val u = loginWith(score = 600)
        // from the FC mall's withdrawal entry
        val mall = open<MemberFCMallActivity> { MemberFCMallActivity.startActivity(it) }
        click(mall, R.id.ll_fc_withdrawal)
        val w = follow<MemberFCWithdrawalActivity>(nextStarted(mall)!!)
        // Waits for both the score and the option rows, since the withdraw button needs a loaded
        // option.
        waitUntil(message = "options") { text(w, R.id.tv_withdrawal_score) == "600" && rows(w, R.id.rvCommon).isNotEmpty() }
        click(w, R.id.tv_withdrawal_now)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // 600 − 100 = 500 FC and the balance becomes 1.00, so the option used trades 100 FC for
        // 1.00.
        waitUntil(message = "withdrawn") { u.fields["score"] == 500 }
        assertEquals("1.00", u.fields["money"])
        // After a successful withdrawal, the screen opens the FC records.
        assertEquals(MemberFCInfoActivity::class.java.name, nextStarted(w)!!.component!!.className)
        waitUntil(message = "score shown") { text(w, R.id.tv_withdrawal_score) == "500" }
        u.fields["score"] = 50
        // With 50 FC, option 1 is refused by the server.
        assertTrue(post("api/scoreMall/submitWithdraw", "id" to "1").contains("FC不足"))
    }
}
