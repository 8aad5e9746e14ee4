/*
 * Drives the member earnings side against the stub server. settledRebate builds an inviter whose
 * invitee bought a member card and confirmed receipt. The tests then withdraw through the screen
 * or by a direct post and read the logs back, and each one acts as whichever account logged in
 * last.
 */
package com.lorlara.pxjs.member

import android.widget.EditText
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.ui.MemberFCWithdrawListActivity
import com.lorlara.pxjs.module.member.ui.MemberWithdrawActivity
import com.lorlara.pxjs.module.member.ui.MemberWithdrawListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.content.Intent
import android.view.View
import java.util.Calendar

/** Member earnings withdrawal and the withdrawal, recharge and balance histories. */
class MemberBalanceTest : MemberTestBase() {

    /** [u] has 100.00 of rebates settled: an invitee bought a card and confirmed receipt. */
    private fun settledRebate(): shopstub.User {
        // The inviter logs in only to create the account; the buyer's login then takes the token,
        // so the pay and receipt posts run as the buyer.
        val inviter = loginWith(mobile = "13800000009")
        inviter.fields["alipay_account"] = "zhang@example.com"
        val buyer = loginWith(money = "500.00")
        address(buyer)
        // The inviter's invite_code ties this card purchase to the inviter, paid from the buyer's
        // 500.00 balance.
        post("api/member/pay", "goods_id" to "12", "goods_num" to "1", "item_id" to "201", "address_id" to "77", "pay_type" to "user_money",
            "code" to inviter.fields["invite_code"].toString())
        // single() fails unless the purchase made exactly one member order.
        val order = (server.state["member"] as shopstub.MemberState).memberOrders.single()
        shopstub.memberOrderShipped(server, order.id, "SF", "SF1")
        post("api/member/receipt", "order_id" to "${order.id}")
        // Switches back to the inviter only after the receipt, which has to come from the buyer.
        login("13800000009")
        return inviter
    }

    @Test
    fun member26_withdrawMemberEarningsToAlipay() {
        val inviter = settledRebate()
        val w = launch(MemberWithdrawActivity::class.java)
        waitUntil(message = "alipay bound") { text(w, R.id.tvBindingAliPay) == "zhang@example.com" }
        w.findViewById<EditText>(R.id.etBalance).setText("50")
        click(w, R.id.btnAddAddress)
        popup().contentView.findViewById<View>(R.id.tvUserNicknameConfirm).performClick()
        waitUntil(message = "withdrawn") { post("api/member/withdrawlog").contains("\"amount\":\"50.00\"") }
        // withdrawConfig reports 50.00 after the 50 withdrawal, while the money field keeps its
        // 100.00.
        assertTrue(post("api/member/withdrawConfig").contains("\"money\":\"50.00\""))
        assertEquals("100.00", inviter.fields["money"])
    }

    @Test
    fun member22_withdrawalHistoryByMonth() {
        settledRebate()
        // The withdraw post needs the __token__ that withdrawConfig hands out, cut from the raw
        // JSON.
        val token = Regex("\"__token__\":\"(\\w+)\"").find(post("api/member/withdrawConfig"))!!.groupValues[1]
        post("api/member/withdraw", "money" to "30", "type" to "alipay", "__token__" to token)
        val list = open<MemberWithdrawListActivity> { MemberWithdrawListActivity.member(it) }
        waitUntil(message = "this month") { rows(list, R.id.rvList).any { it.contains("30") } }
        // Moving one month back must drop the 30 row, which was made this month.
        list.setDate(Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.time)
        waitUntil(message = "last month") { rows(list, R.id.rvList).none { it.contains("30") } }
    }

    @Test
    fun member23_balanceLogShowsTheCardPurchase() {
        loginWith(money = "500.00")
        post("api/member/pay", "goods_id" to "11", "goods_num" to "1", "pay_type" to "user_money")
        val log = open<MemberFCWithdrawListActivity> { it.startActivity(Intent(it, MemberFCWithdrawListActivity::class.java)) }
        waitUntil(message = "log") { rows(log, R.id.rvList).any { it.contains("开通会员") } }
    }
}
