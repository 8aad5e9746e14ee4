/*
 * Tests the member module from end to end: screens are either started through the MemberTestBase
 * helpers or hosted as MemberFragment in a bare FragmentActivity, and purchases, shipping and
 * withdrawals are set up with direct posts or the server's state helpers. Each account comes from
 * loginWith, and a test that creates more accounts logs the viewer back in with login, so the app
 * sends that account's token. Checks read both the screens and the server's user fields, such as
 * is_member, money and pid, to see what a request changed.
 */
package com.lorlara.pxjs.member

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.MemberProductUIEntity
import com.lorlara.pxjs.module.member.ui.MemberCenterActivity
import com.lorlara.pxjs.module.member.ui.MemberFragment
import com.lorlara.pxjs.module.member.ui.MemberIncomeActivity
import com.lorlara.pxjs.module.member.ui.MemberInviteActivity
import com.lorlara.pxjs.module.member.ui.MemberNewInviteActivity
import com.lorlara.pxjs.module.member.ui.MemberNewTeamActivity
import com.lorlara.pxjs.module.member.ui.MemberOrderDetailActivity
import com.lorlara.pxjs.module.member.ui.MemberOrderListActivity
import com.lorlara.pxjs.module.member.ui.MemberPayActivity
import com.lorlara.pxjs.module.member.ui.MemberProductActivity
import com.lorlara.pxjs.module.member.ui.MemberRebateActivity
import com.lorlara.pxjs.module.member.ui.MemberShareActivity
import com.lorlara.pxjs.module.member.ui.TotalIncomeActivity
import com.lorlara.pxjs.module.order.ui.OrderShippingActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import shopstub.User
import shopstub.memberOrderPaid
import shopstub.memberOrderShipped
import shopstub.mine

/** The member hub and the membership card: centre, card goods, purchase, orders, rebates, team, invites. */
class MemberHubTest : MemberTestBase() {

    private fun hub(): FragmentActivity {
        // A plain FragmentActivity stands as host, so only MemberFragment's own views are in the
        // window.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow runs the transaction at once, so the fragment's views exist when hub returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MemberFragment()).commitNow()
        return host
    }

    /** [inviter] invites a new account, which buys the 399 card with its balance. */
    private fun invitee(inviter: User, mobile: String = "13800000002"): User {
        // A balance of 500.00 covers the 399.00 card; the invitee stays logged in after this, so
        // callers log the inviter in again.
        val u = loginWith(money = "500.00", mobile = mobile)
        // Passing the inviter's code makes the inviter this account's parent.
        post("api/member/pay", "goods_id" to "11", "goods_num" to "1", "item_id" to "0", "address_id" to "0",
            "pay_type" to "user_money", "code" to inviter.fields["invite_code"].toString())
        return u
    }

    @Test
    fun member3_memberCentreShowsLevelScoreAndInviteCode() {
        val u = loginWith(score = 120, money = "8.00")
        // Set on the server's user before the hub loads, so the centre is shown as for a member.
        u.fields["is_member"] = 1
        val hub = hub()
        // The null check comes first because the invite view may not be inflated yet while the
        // data loads.
        waitUntil(message = "centre") { hub.findViewById<View>(R.id.tv_member_invite)?.let { text(hub, R.id.tv_member_invite) } == "邀请码：${u.fields["invite_code"]}" }
        assertEquals("120", text(hub, R.id.tv_member_fc))
        assertTrue(texts(hub.window.decorView).contains(u.fields["nickname"].toString()))
    }

    @Test
    fun member4_nonMembersSeeTheCardGoods() {
        loginWith()
        val hub = hub()
        waitUntil(message = "card goods") { rows(hub, R.id.rvMemberProduct).contains("年度会员卡") }
        // The first card row opens the card's detail screen.
        hub.findViewById<RecyclerView>(R.id.rvMemberProduct).getChildAt(0).performClick()
        val intent = nextStarted(hub)!!
        assertEquals(MemberProductActivity::class.java.name, intent.component!!.className)
        val product = follow<MemberProductActivity>(intent)
        waitUntil(message = "card") { text(product, R.id.tvMemberName) == "年度会员卡" }
    }

    @Test
    fun member5_buyTheCardWithTheBalanceMakesAMember() {
        val inviter = loginWith(mobile = "13800000009")
        val u = loginWith(money = "500.00")
        // The 399.00 card, goods 11, as one row of the card list would carry it.
        val entity = MemberProductUIEntity(11, "年度会员卡", "", "默认", 0, "399.00", 1, "399.00")
        val pay = open<MemberPayActivity> { MemberPayActivity.start(it, entity, inviter.fields["invite_code"].toString(), 1) }
        waitUntil(message = "pay page") { text(pay, R.id.tvOrderGoodsName) == "年度会员卡" }
        click(pay, R.id.tvMemberPay)
        waitUntil(message = "success") { pay.findViewById<View>(R.id.tvMemberBackHome) != null }
        assertEquals(1, u.fields["is_member"])
        // The balance was 500.00 and the card costs 399.00, so 101.00 remains.
        assertEquals("101.00", u.fields["money"])
        // The code passed to the pay page links the buyer to the inviter through pid.
        assertEquals(inviter.id, u.fields["pid"])
    }

    @Test
    fun cardPayRules_walletPaysLaterBadCodeAndNoAddress() {
        val u = loginWith(money = "10.00")
        // A 10.00 balance is below the card price, so the wallet payment is refused.
        assertTrue(post("api/member/pay", "goods_id" to "11", "goods_num" to "1", "pay_type" to "user_money").contains("余额不足"))
        assertTrue(post("api/member/checkCode", "code" to "999999").contains("邀请码不存在"))
        // Goods 12 is shipped, so a payment without an address is refused.
        assertTrue(post("api/member/pay", "goods_id" to "12", "goods_num" to "1", "item_id" to "201", "pay_type" to "alipay").contains("请选择收货地址"))
        // Creates the address that the later posts use as address_id 77.
        address(u)
        val ali = post("api/member/pay", "goods_id" to "12", "goods_num" to "1", "item_id" to "201", "address_id" to "77", "pay_type" to "alipay")
        // Alipay only returns an order to pay; the account is not a member until the order is
        // marked paid.
        assertTrue(ali.contains("\"isNeedPay\":true") && ali.contains("alipay.trade.app.pay"))
        assertEquals(0, u.fields["is_member"])
        // Marks the order paid by the order_sn taken from the Alipay reply, which is what makes
        // the account a member.
        memberOrderPaid(server, Regex("\"order_sn\":\"(\\w+)\"").find(ali)!!.groupValues[1])
        assertEquals(1, u.fields["is_member"])
        // Asking for 11 units is more than the goods has in stock.
        assertTrue(post("api/member/pay", "goods_id" to "12", "goods_num" to "11", "item_id" to "201", "address_id" to "77", "pay_type" to "alipay").contains("库存不足"))
    }

    @Test
    fun member17_member18_ordersDetailAndReceiptPaysTheRebate() {
        val inviter = loginWith(mobile = "13800000009")
        val u = loginWith(money = "500.00")
        address(u)
        post("api/member/pay", "goods_id" to "12", "goods_num" to "1", "item_id" to "202", "address_id" to "77", "pay_type" to "user_money",
            "code" to inviter.fields["invite_code"].toString())
        // The wallet payment leaves exactly one member order; single() fails otherwise.
        val orderId = (server.state["member"] as shopstub.MemberState).memberOrders.single().id
        // Ships the order so that its tracking button and receipt become available.
        memberOrderShipped(server, orderId, "SF", "SF1000000001")
        val list = open<MemberOrderListActivity> { it.startActivity(Intent(it, MemberOrderListActivity::class.java)) }
        waitUntil(message = "orders") { rows(list, R.id.rvMemberOrder).contains("会员礼盒") }
        list.findViewById<RecyclerView>(R.id.rvMemberOrder).getChildAt(0).performClick()
        val detail = follow<MemberOrderDetailActivity>(nextStarted(list)!!)
        waitUntil(message = "detail") { text(detail, R.id.tvOrderDetailConsignee) == "张三" }
        assertEquals("颜色:蓝", text(detail, R.id.tvOrderGoodsSpec))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnShipping).visibility)
        click(detail, R.id.btnShipping)
        val tracking = follow<OrderShippingActivity>(nextStarted(detail)!!)
        waitUntil(message = "tracking") { texts(tracking).any { it.contains("SF1000000001") } }
        // The receive button sits in the list row, not on the detail screen.
        list.findViewById<RecyclerView>(R.id.rvMemberOrder).getChildAt(0).findViewById<View>(R.id.tvMemberOrderReceive).performClick()
        popup().contentView.findViewById<View>(R.id.tvUserNicknameConfirm).performClick()
        // Confirming the receipt pays the inviter a 100.00 rebate.
        waitUntil(message = "received") { inviter.fields["money"] == "100.00" }
        // A second receipt for the same order is refused.
        assertTrue(post("api/member/receipt", "order_id" to "$orderId").contains("订单未发货"))
    }

    @Test
    fun member19_member20_member25_rebatesEarningsAndTotals() {
        val inviter = loginWith(mobile = "13800000009")
        invitee(inviter)
        // The inviter is logged in again after invitee left the new account logged in.
        login("13800000009")
        val rebate = open<MemberRebateActivity> { it.startActivity(Intent(it, MemberRebateActivity::class.java)) }
        waitUntil(message = "rebates") { rows(rebate, R.id.rvCollection).any { it.contains("100") } }
        assertEquals(LoadMoreStatus.End, footer(rebate.findViewById(R.id.rvCollection)))
        val income = open<MemberIncomeActivity> { it.startActivity(Intent(it, MemberIncomeActivity::class.java)) }
        waitUntil(message = "income") { rows(income, R.id.rvIncome).isNotEmpty() }
        assertTrue(rows(income, R.id.rvIncome).any { it.contains("100") })
        // Records a 30.00 member withdrawal for the inviter straight into the server's state.
        server.mine().withdrawals.getOrPut(inviter.id) { ArrayList() } += mutableMapOf<String, Any?>("member" to true, "amount" to "30.00")
        val total = open<TotalIncomeActivity> { it.startActivity(Intent(it, TotalIncomeActivity::class.java)) }
        waitUntil(message = "total") { text(total, R.id.tvTotalIncome).contains("100") }
        assertTrue(text(total, R.id.tvIncomeNotWithdraw).contains("100"))
        // The 30 withdrawn shows in the can-withdraw field, beside the 100 rebate.
        assertTrue(text(total, R.id.tvIncomeCanWithdraw).contains("30"))  // withdrawn so far
    }

    @Test
    fun member21_member24_teamAndInvitees() {
        val inviter = loginWith(mobile = "13800000009")
        invitee(inviter)
        // A second child of the inviter that buys no card.
        val plain = loginWith(mobile = "13800000003")
        plain.fields["pid"] = inviter.id
        login("13800000009")
        val team = open<MemberNewTeamActivity> { MemberNewTeamActivity.startActivity(it) }
        // Both children count, the member and the plain account, so the team has 2, both added
        // today.
        waitUntil(message = "team") { text(team, R.id.tv_team_all) == "2" }
        assertEquals("2", text(team, R.id.tv_team_add_today))
        val invites = open<MemberInviteActivity> { it.startActivity(Intent(it, MemberInviteActivity::class.java)) }
        // Invitees are matched by the end of their mobile number.
        waitUntil(message = "invitees") { rows(invites, R.id.rvCollection).any { it.contains("0002") } }
        // a pull to refresh loads the first page again, with the member invited since
        invitee(inviter, "13800000004")
        // Logs the inviter in again, since invitee left the new account logged in.
        login("13800000009")
        invites.findViewById<SmartRefreshLayout>(R.id.refreshCollection).autoRefresh()
        pump(invites, "refreshed invitees") { rows(invites, R.id.rvCollection).any { it.contains("0004") } }
        assertTrue(post("api/member/invite", "type" to "1").contains("0002"))
        // The plain account, which bought no card, is missing from the spread list.
        assertFalse(post("api/member/spreadList", "type" to "1").contains("0003"))
    }

    @Test
    fun member2_member27_inviteLinkAndSharePosterGoToWeChat() {
        loginWith()
        // The message the app shows when WeChat is not installed, which is always the case here.
        val notInstalled = RuntimeEnvironment.getApplication().getString(R.string.wechat_not_install)
        val invite = open<MemberNewInviteActivity> { MemberNewInviteActivity.startActivity(it) }
        // the WeChat button works once the member card (with its share link) has loaded
        waitUntil(message = "share link") { invite.viewModel.memberCardLiveData.value?.response?.data?.shareUrl != null }
        // With no WeChat on the device, the share ends in the not-installed toast.
        click(invite, R.id.tv_invite_wx)
        assertEquals(notInstalled, toast())
        val share = open<MemberShareActivity> { MemberShareActivity.open(it, "https://app.example/h5/invite?code=1") }
        // Cleared so that toast() reads the share page's toast, not the invite page's.
        ShadowToast.reset()
        click(share, R.id.tvShareWeChat)
        assertEquals(notInstalled, toast())
    }

    @Test
    fun memberCenter_taskAndOrderCalendar() {
        val u = loginWith(money = "500.00")
        // Buys the card with the balance, without an invite code or address.
        post("api/member/pay", "goods_id" to "11", "goods_num" to "1", "pay_type" to "user_money")
        val centre = open<MemberCenterActivity> { it.startActivity(Intent(it, MemberCenterActivity::class.java)) }
        // The task asks for 3 orders; with only the one card order it stays unfinished.
        waitUntil(message = "task") { text(centre, R.id.tvCenterTaskCount) == "完成3笔订单" }
        assertEquals("未完成", text(centre, R.id.tvCenterTaskStatus))
        // The reward centre counts the one card order bought above.
        assertTrue(post("api/member/rewardCenter").contains("\"order_num\":1"))
        assertEquals(1, u.fields["is_member"])
    }
}
