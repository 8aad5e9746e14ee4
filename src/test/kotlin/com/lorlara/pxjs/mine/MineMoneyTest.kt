/*
 * Tests the recharge, withdraw and bank-card flows of the mine section, both through the screens
 * and directly against the server's rules. Tests log in, drive the activities under Robolectric,
 * wait with pump() until a screen or the server changes, and then check server records such as pay
 * requests, bank cards and user fields. card() and recharge() build the common preconditions: a
 * bound and confirmed card, and the recharge screen reached from the main tab. Recharge only ever
 * creates a pay request here, so the balance stays at 0.00 in each recharge test.
 */
package com.lorlara.pxjs.mine

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.member.ui.MemberFCWithdrawListActivity
import com.lorlara.pxjs.module.member.ui.MemberWithdrawListActivity
import com.lorlara.pxjs.module.mine.ui.BalanceFCOperationActivity
import com.lorlara.pxjs.module.mine.ui.BalanceOperationActivity
import com.lorlara.pxjs.module.mine.ui.BankListActivity
import com.lorlara.pxjs.module.mine.ui.BindAliPayActivity
import com.lorlara.pxjs.module.mine.ui.MineBalanceActivity
import com.lorlara.pxjs.module.mine.ui.PaySuccessActivity
import com.lorlara.pxjs.module.mine.ui.SelectBankActivity
import com.lorlara.pxjs.utils.Tools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopstub.MemberState
import shopstub.bankCards
import shopstub.mineAddMoney
import shopstub.payRequests

class MineMoneyTest : MineTestBase() {

    private fun app() = RuntimeEnvironment.getApplication()
    /**
     * Returns the newest popup shown anywhere in the app. Callers first wait until it holds the
     * view they need, because an older popup may still be the latest.
     */
    private fun popup() = shadowOf(app()).latestPopupWindow.contentView
    /**
     * Fills the amount field that both the recharge screen and the withdraw screens use.
     */
    private fun amount(screen: Activity, value: String) = screen.findViewById<ClearEditText>(R.id.etBalanceAmount).setText(value)

    /** A confirmed bank card of the logged-in user, bound through the stand-in as the app does. */
    private fun card(mobile: String = "13900000000") {
        // Binding returns an out_trade_no, and confirmation needs that value together with the SMS
        // code the server stored for the mobile, so the two posts must run in this order. The !!
        // fails if the binding reply has no such field.
        val out = Regex("\"out_trade_no\":\"([^\"]+)\"").find(post("api/user/bindingBank", "buyer_name" to "张三",
            "buyer_card_number" to "6222021234567890123", "buyer_mobile" to mobile, "pyerIDNo" to "110101199001011234"))!!.groupValues[1]
        post("api/user/confirmBank", "out_trade_no" to out, "mobile_verify_code" to server.smsCodes[mobile]!!)
    }

    private fun recharge(): BalanceOperationActivity {
        val main = launch(MainActivity::class.java)
        // Index 2 is the bottom tab that holds the balance entry.
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(2)!!.select()
        // A fresh user has a balance of 0.00, so the wait ends once that text has loaded. A
        // nonzero balance would never satisfy it.
        pump(main, "balance") { main.findViewById<TextView?>(R.id.tvMineBalance)?.text?.contains("0.00") == true }
        main.findViewById<TextView>(R.id.tvMineBalance).performClick()
        return follow(nextStarted(main)!!)
    }

    @Test
    fun mine3_rechargeByWeChatCreatesAPayRequestOnly() {
        val token = login()
        val screen = recharge()
        waitText(screen, "余额充值")
        amount(screen, "50")
        click(screen, "确定")
        pump(screen, "pay request") { server.payRequests().any { it["user_id"] == user(token).id } }
        // single() also asserts that this is the only pay request on the server.
        val req = server.payRequests().single()
        // The typed "50" reaches the server as the amount "50.00".
        assertEquals("wechat", req["pay_type"]); assertEquals("50.00", req["amount"])
        assertEquals("billing stays unpaid", "0.00", user(token).fields["money"])
        // The unpaid recharge still appears in the log, in the pending state.
        assertTrue(post("api/user/rechargeLog", "page" to "1").contains("待支付"))
    }

    @Test
    fun mine3_rechargeByBankCardConfirmsTheSmsCode() {
        val token = login()
        // Binding a card first sends the bank-card option to the cashier rather than to the card
        // list, which is the difference from the no-card test below.
        card()
        val screen = recharge()
        screen.findViewById<android.view.View>(R.id.viewUnionPay).performClick()
        amount(screen, "30")
        click(screen, "确定")
        pump(screen, "cashier") { shadowOf(screen).peekNextStartedActivity() != null }
        val cashier = follow<SelectBankActivity>(nextStarted(screen)!!)
        assertTrue(texts(cashier).contains("￥ 30"))
        // Checks the bank-name helper directly for this number, independent of the screens.
        assertEquals("其他银行", Tools.identifyChineseBank("6214830212345678").name)
        click(cashier, "确认支付")
        pump(cashier, "sms window") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val req = server.payRequests().single()
        // The pay request's code field is used as the SMS code the user would type.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etCode).setText(req["code"] as String)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSure).performClick()
        pump(cashier, "pay result") { shadowOf(cashier).peekNextStartedActivity() != null }
        assertEquals(PaySuccessActivity::class.java.name, nextStarted(cashier)!!.component!!.className)
        // The request is marked SMS-confirmed, yet the balance stays 0.00: confirming the code
        // does not credit money.
        assertEquals(true, req["sms_confirmed"])
        assertEquals("0.00", user(token).fields["money"])
    }

    @Test
    fun rechargeWithoutACardSendsToTheCardList() {
        login()
        val screen = recharge()
        screen.findViewById<android.view.View>(R.id.viewUnionPay).performClick()
        amount(screen, "30")
        click(screen, "确定")
        pump(screen, "card list") { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(BankListActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        // The refusal happens on the device side: the toast is shown and the card list opens.
        assertEquals("请添加银行卡", ShadowToast.getTextOfLatestToast())
    }

    /**
     * TYPE 1 opens the withdraw variant that the member earnings test uses. The balance withdraw
     * in mine6 goes through BalanceFCOperationActivity instead.
     */
    private fun memberWithdraw(): BalanceOperationActivity = launch(BalanceOperationActivity::class.java,
        Intent(app(), BalanceOperationActivity::class.java).putExtra(BalanceOperationActivity.TYPE, 1))

    @Test
    fun mine4_mine5_withdrawMemberEarningsAfterBindingAlipay() {
        val token = login()
        // Creates the member state if it is missing and gives the user a 100.00 rebate with status
        // 1 as the earnings to withdraw.
        server.state("member") { MemberState(server) }.rebates.add(mutableMapOf("user" to user(token).id, "money" to "100.00", "status" to 1))
        val screen = memberWithdraw()
        // The bind prompt shows because no Alipay account is bound yet.
        waitText(screen, "去绑定")
        screen.findViewById<TextView>(R.id.tvBindingAliPay).performClick()
        val bind = follow<BindAliPayActivity>(nextStarted(screen)!!)
        bind.findViewById<ClearEditText>(R.id.etBindName).setText("张三")
        bind.findViewById<ClearEditText>(R.id.etBindAccount).setText("zs@alipay.example")
        click(bind, "确认绑定")
        pump(bind, "bound") { bind.isFinishing }
        assertEquals("zs@alipay.example", user(token).fields["alipay_account"])
        // Returns the bind screen's own intent as the result, so the withdraw screen reloads and
        // shows the bound account.
        shadowOf(screen).receiveResult(Intent(app(), BindAliPayActivity::class.java), Activity.RESULT_OK, bind.intent)
        waitText(screen, "zs@alipay.example")
        screen.findViewById<android.view.View>(R.id.viewAliPay).performClick()
        amount(screen, "20")
        click(screen, "确认提现")
        pump(screen, "confirm popup") { shadowOf(app()).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.tvUserNicknameConfirm) != null }
        popup().findViewById<TextView>(R.id.tvUserNicknameConfirm).performClick()
        pump(screen, "withdraw list") { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(MemberWithdrawListActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        // Withdrawing 20 from the 100.00 earnings leaves 80.00 available.
        assertTrue(post("api/member/withdrawConfig").contains("\"money\":\"80.00\""))
    }

    @Test
    fun withdrawRulesTokenMinimumBindingAndFunds() {
        val token = login()
        user(token).fields["money"] = "30.00"
        // Each withdraw needs a fresh __token__ from the matching config path, so every call below
        // fetches a new one.
        fun wdToken(path: String) = Regex("\"__token__\":\"([^\"]+)\"").find(post(path))!!.groupValues[1]
        // A token the server never issued is refused as a repeated submit.
        assertTrue(post("api/user/withdraw", "money" to "20", "type" to "alipay", "__token__" to "x").contains("请勿重复提交"))
        // With a valid token, 5 is refused as below the minimum.
        assertTrue(post("api/user/withdraw", "money" to "5", "type" to "alipay", "__token__" to wdToken("api/user/withdrawConfig")).contains("最低提现"))
        // With a valid amount and token, the only rule left unmet is the Alipay binding.
        assertTrue(post("api/user/withdraw", "money" to "20", "type" to "alipay", "__token__" to wdToken("api/user/withdrawConfig")).contains("请先绑定支付宝"))
        post("api/user/bindAlipay", "name" to "张三", "account" to "zs")
        // After binding, 40 exceeds the 30.00 balance.
        assertTrue(post("api/user/withdraw", "money" to "40", "type" to "alipay", "__token__" to wdToken("api/user/withdrawConfig")).contains("余额不足"))
        // Member withdraw draws on rebates, not on the 30.00 balance. This user has no rebates, so
        // it is refused.
        assertTrue(post("api/member/withdraw", "money" to "20", "type" to "alipay", "__token__" to wdToken("api/member/withdrawConfig")).contains("可提现收益不足"))
    }

    @Test
    fun mine6_mine7_balancePageShowsTheLogAndWithdrawsTheBalance() {
        val token = login()
        // Credits 60.00 under the recharge memo, so the balance page has a log entry to show.
        server.mineAddMoney(user(token), java.math.BigDecimal("60.00"), "余额充值")
        // Binding beforehand lets the withdraw screen show the account without going through the
        // bind screen.
        post("api/user/bindAlipay", "name" to "张三", "account" to "zs@alipay.example")
        val page = launch(MineBalanceActivity::class.java)
        waitText(page, "余额充值")
        assertTrue(texts(page).any { it.contains("60.00") })
        click(page, "明细")
        assertEquals(MemberFCWithdrawListActivity::class.java.name, nextStarted(page)!!.component!!.className)
        click(page, "提现")
        val screen = follow<BalanceFCOperationActivity>(nextStarted(page)!!)
        waitText(screen, "zs@alipay.example")
        screen.findViewById<android.view.View>(R.id.viewAliPay).performClick()
        amount(screen, "25")
        click(screen, "确认提现")
        pump(screen, "confirm popup") { shadowOf(app()).latestPopupWindow?.contentView?.findViewById<TextView>(R.id.tvUserNicknameConfirm) != null }
        popup().findViewById<TextView>(R.id.tvUserNicknameConfirm).performClick()
        // The 25 is taken at once, 60.00 − 25 = 35.00, while the withdrawal itself stays under
        // review.
        pump(screen, "withdrawn") { user(token).fields["money"] == "35.00" }
        assertTrue(post("api/user/withdrawlog", "page" to "1").contains("审核中"))
        assertTrue(post("api/user/moneylog", "page" to "1").contains("-25.00"))
    }

    @Test
    fun mine8_bindACardWithTheSmsCodeThenDeleteIt() {
        val token = login()
        val list = launch(BankListActivity::class.java)
        click(list, "添加银行卡")
        val add = ShadowDialog.getLatestDialog()
        // filled by the fields' labels, as a user would
        fun field(hint: String) = listOf(R.id.etName, R.id.etBank, R.id.etPhone, R.id.etCard).map { add.findViewById<EditText>(it) }.single { it.hint == hint }
        field("姓名").setText("张三")
        field("银行卡号").setText("6222021234567890123")
        field("手机号").setText("13900000000")
        field("身份证号").setText("110101199001011234")
        add.findViewById<TextView>(R.id.tvSure).performClick()
        // Waits for a dialog other than the add dialog, which is the SMS window.
        pump(list, "sms window") { ShadowDialog.getLatestDialog() !== add && ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etCode).setText(server.smsCodes["13900000000"]!!)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSure).performClick()
        val rv = list.findViewById<RecyclerView>(R.id.rvHelp)
        pump(list, "card listed") { rv.adapter!!.itemCount == 1 }
        // The listed card shows the number's last four digits.
        assertTrue(texts(list).any { it.contains("0123") })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvDel).performClick()
        // The delete tap opens a confirm dialog, and only confirming removes the card.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvSure).performClick()
        pump(list, "card deleted") { rv.adapter!!.itemCount == 0 }
        assertTrue(server.bankCards().none { it["user_id"] == user(token).id })
    }

    @Test
    fun rechargeRulesAmountAndCard() {
        login()
        assertTrue(post("api/user/recharge", "payType" to "wechat", "money" to "0").contains("请输入正确的充值金额"))
        // A fresh user has no bound card, so bank_id 1 is refused.
        assertTrue(post("api/user/recharge", "payType" to "ysepay", "money" to "10", "bank_id" to "1").contains("请选择银行卡"))
        // Neither refused recharge left a pay request behind.
        assertTrue(server.payRequests().isEmpty())
    }
}
