/*
 * Robolectric tests for the account tab and the screens it opens, run against a stub shop server.
 * Each test logs in, seeds user or order fields straight into the server's records, and drives the
 * screens by tapping views and popups. It then checks what the screen shows, what the server
 * stored and what `AccountManager` holds. `mineTab` and `settings` chain the navigation: the first
 * selects the third bottom tab of `MainActivity`, and the second taps the settings entry there and
 * follows the started activity. Popups are read from the latest `PopupWindow` that Robolectric
 * recorded for the application, so `popupWith` has to see the wanted view before `popup()` is
 * read. Some tests call the server API directly through `post` to check rules that have no screen.
 */
package com.lorlara.pxjs.mine

import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.mine.ui.AboutUsActivity
import com.lorlara.pxjs.module.mine.ui.AccountSafeActivity
import com.lorlara.pxjs.module.mine.ui.EditUserInfoActivity
import com.lorlara.pxjs.module.mine.ui.GuideListActivity
import com.lorlara.pxjs.module.mine.ui.MineFragment
import com.lorlara.pxjs.module.mine.ui.NotificationDetailActivity
import com.lorlara.pxjs.module.mine.ui.PaySuccessActivity
import com.lorlara.pxjs.module.mine.ui.ReferrerActivity
import com.lorlara.pxjs.module.mine.ui.SettingActivity
import com.lorlara.pxjs.module.mine.ui.SystemNotificationActivity
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import com.lorlara.pxjs.utils.ThirdLoginEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopstub.orders

/**
 * `click`, `waitText` and `user` come from `MineTestBase`; `server`, `login`, `launch`, `pump` and
 * the other waiting helpers come from its `ShopTestBase` parent.
 */
class MineAccountTest : MineTestBase() {

    /**
     * Tab index 2 is the account tab; `!!` fails at once if the bottom bar has fewer than three
     * tabs.
     */
    private fun mineTab(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(2)!!.select()
        return main
    }

    /**
     * Reads the latest popup without a null check, so it throws when no popup has been shown yet.
     * Call it only after `popupWith` has seen the view.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** Waits for the shown popup that holds view [id]. */
    private fun popupWith(id: Int) = pump(null, "popup") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<android.view.View>(id) != null }

    /**
     * Passing the token of an earlier `login()` keeps that session. Leaving it out makes the
     * default argument log in first.
     */
    private fun settings(token: String = login()): SettingActivity {
        val main = mineTab()
        waitText(main, "设置")
        click(main, "设置")
        // `nextStarted` yields the intent the tap started; `!!` fails the test if the tap started
        // nothing.
        return follow(nextStarted(main)!!)
    }

    @Test
    fun mine1_accountPageShowsBalanceOrderBadgesGridAndHotGoods() {
        val token = login()
        // Set before the tab is opened, so the balance loaded with the page is this value.
        user(token).fields["money"] = "88.50"
        // One order whose order, pay and shipping statuses are all "0" is expected to count once
        // in the not-paid badge, so the badge reads "1".
        server.orders() += mutableMapOf<String, Any?>("user_id" to user(token).id, "order_status" to "0", "pay_status" to "0", "shipping_status" to "0")
        val main = mineTab()
        waitText(main, "88.50")
        assertTrue(texts(main).contains(user(token).fields["nickname"].toString()))
        assertEquals("1", main.findViewById<TextView>(R.id.tvMineBadgeNotPay).text.toString())
        assertTrue(texts(main).containsAll(listOf("我的收藏", "优惠券", "浏览记录", "签到")))
        // The publish entry only appears for members; this user has no `is_member` flag (compare
        // `mine13`, which sets it).
        assertFalse("publishing is for members", texts(main).contains("我的发布"))
        // Waits until the hot-goods list holds more than two items, because the products load
        // after the account data.
        pump(main, "hot goods") { main.findViewById<RecyclerView>(R.id.rvMineProduct).adapter!!.itemCount > 2 }
    }

    @Test
    fun mine2_editNicknameFromTheAccountPage() {
        val token = login()
        val main = mineTab()
        waitText(main, user(token).fields["nickname"].toString())
        click(main, user(token).fields["nickname"].toString())
        val edit = follow<EditUserInfoActivity>(nextStarted(main)!!)
        // The edit screen fills its fields asynchronously, so this waits for one of the loaded
        // values before tapping.
        waitText(edit, "保密")
        edit.findViewById<TextView>(R.id.tvUserNickname).performClick()
        // The nickname popup opens asynchronously; this wait must come before `popup()` is
        // dereferenced.
        popupWith(R.id.etMemberNickname)
        popup().findViewById<EditText>(R.id.etMemberNickname).setText("小鲜")
        popup().findViewById<TextView>(R.id.tvUserNicknameConfirm).performClick()
        // The nickname is checked in three places: on screen, in the server record and in the
        // locally cached `AccountManager` value.
        pump(edit, "new nickname") { edit.findViewById<TextView>(R.id.tvUserNickname).text.toString() == "小鲜" }
        assertEquals("小鲜", user(token).fields["nickname"])
        assertEquals("小鲜", AccountManager.nickname)
        // a picked picture becomes the avatar: the server's host joined with the uploaded path
        shadowOf(edit.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.findViewById<android.view.View>(R.id.ivUserAvatar).performClick()
        val pick = nextStarted(edit)!!
        // Only this file's path goes back in the picker result; the `.png` suffix is what the
        // avatar pattern below expects.
        val png = java.io.File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        // Delivers a result to the picker request as if Matisse had returned one selected path.
        shadowOf(edit).receiveResult(pick, android.app.Activity.RESULT_OK,
            Intent().putStringArrayListExtra(com.zhihu.matisse.Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(png.path)))
        pump(edit, "avatar") { AccountManager.avatar.contains("files/") }
        assertTrue(AccountManager.avatar, AccountManager.avatar.matches(Regex(Regex.escape(server.baseUrl) + "files/\\w+\\.png")))
    }

    @Test
    fun profileRulesGenderRegionAndAvatarHost() {
        val token = login()
        // A nickname of one space counts as empty, so whitespace-only names are refused.
        assertTrue(post("api/user/profile", "nickname" to " ", "gender" to "1").contains("昵称不能为空"))
        // District "999" does not belong to city 440100, so the whole region is refused even
        // though province and city match.
        assertTrue(post("api/user/profile", "nickname" to "a", "province" to "440000", "city" to "440100", "district" to "999").contains("地区不正确"))
        val ok = post("api/user/profile", "nickname" to "a", "gender" to "2", "province" to "440000", "city" to "440100", "district" to "440106", "avatar" to "/uploads/a.png")
        // The stored path "/uploads/a.png" starts with a slash and `baseUrl` ends with one, yet
        // the reply must hold exactly one slash between them.
        assertTrue(ok, ok.contains("\"userAvatar\":\"${server.baseUrl}uploads/a.png\""))
        // Gender code "2" is stored as the display word 女, not as the code.
        assertEquals("女", user(token).fields["gender"])
        // The area is the province, city and district names joined with no separator.
        assertEquals("广东省广州市天河区", user(token).fields["area"])
    }

    @Test
    fun mine16_logOutAndDeleteAccountFromSettings() {
        val token = login()
        val setting = settings(token)
        click(setting, "退出登录")
        // Logging out is asynchronous; an empty token marks its end.
        pump(setting, "logout") { AccountManager.token.isEmpty() }
        // The server must also forget the token, not only the app.
        assertNull("the old token no longer logs in", server.userByToken(token))
        val next = nextStarted(setting)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // `getBooleanExtra` defaults to false, so an intent without the `LOGOUT` flag fails here.
        assertTrue(next.getBooleanExtra(MainActivity.LOGOUT, false))

        // A second, separate user is deleted so the first user's records stay as they were.
        val second = login("13800000002")
        val again = settings(second)
        click(again, "注销账号")
        // Deleting asks for confirmation in a dialog; `tv_sure` is its confirm button.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure).performClick()
        pump(again, "account deleted") { server.userByMobile("13800000002") == null }
    }

    @Test
    fun mine16_checkForUpdatesOffersANewerVersionOnly() {
        val setting = settings()
        click(setting, "检查更新")
        // Safe calls throughout, because after this tap there may be no popup at all.
        assertNull("the installed version offers nothing", shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.contentView?.findViewById<android.view.View>(R.id.bt_confirm))
        // Raising the seeded `version_code` to 2 is expected to make the server's version newer
        // than the installed one, so the second check offers a download.
        server.seed.getAsJsonObject("common").getAsJsonObject("version").addProperty("version_code", 2)
        click(setting, "检查更新")
        popupWith(R.id.bt_confirm)
        popup().findViewById<TextView>(R.id.bt_confirm).performClick()
        val download = nextStarted(setting)!!
        // Confirming opens the download address from the seed as an `ACTION_VIEW` intent rather
        // than downloading inside the app.
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://app.example/download/pxjs.apk", download.dataString)
    }

    @Test
    fun mine16_clearCacheAndOpenThePolicyPages() {
        val setting = settings()
        click(setting, "清除缓存")
        // `click` already settles the clock, so the toast can be read at once.
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast())
        click(setting, "用户协议")
        // The policy page is shown in `WelfareActivity`; only the started class is checked.
        assertEquals(WelfareActivity::class.java.name, nextStarted(setting)!!.component!!.className)
    }

    @Test
    fun mine15_systemNotificationsAndDetail() {
        val setting = settings()
        click(setting, "系统消息")
        val list = follow<SystemNotificationActivity>(nextStarted(setting)!!)
        waitText(list, "新人福利上线")
        click(list, "新人福利上线")
        val detail = follow<NotificationDetailActivity>(nextStarted(list)!!)
        assertTrue(texts(detail).contains("新用户注册即可在领券中心领取优惠券。"))
    }

    @Test
    fun mine17_helpCentreOpensAGuide() {
        val setting = settings()
        click(setting, "帮助中心")
        val help = follow<GuideListActivity>(nextStarted(setting)!!)
        waitText(help, "如何申请售后")
        click(help, "如何申请售后")
        assertEquals(WelfareActivity::class.java.name, nextStarted(help)!!.component!!.className)
    }

    @Test
    fun mine18_accountSecurityBindsWeChat() {
        val token = login()
        val setting = settings(token)
        click(setting, "账号与安全")
        val safe = follow<AccountSafeActivity>(nextStarted(setting)!!)
        // Waits for the unbound state so the WeChat tap below starts a bind.
        waitText(safe, "未绑定")
        assertTrue(texts(safe).contains(user(token).mobile))
        click(safe, "微信")
        RxBus.post(ThirdLoginEvent(true, "wx-code-1"))  // what WXEntryActivity posts when WeChat returns
        // The bind finishes asynchronously after the posted event; the label switches once the
        // server accepts the code.
        waitText(safe, "已绑定")
        // a later WeChat login with that account logs in this user, not a new one
        assertTrue(post("api/user/third", "platform" to "wechat", "code" to "wx-code-1").contains("\"user_id\":${user(token).id},"))
        click(safe, "微信")  // bound: asks before binding another account
        // The test stops at the confirm popup and binds no second account.
        popupWith(R.id.tvConfirm)
    }

    @Test
    fun mine19_aboutUsShowsTheServersText() {
        login()
        val about = launch(AboutUsActivity::class.java)
        pump(about, "about text") {
            // The `WebView` is expected as the first child of `container`; the cast throws if it
            // is not.
            val web = about.findViewById<FrameLayout>(R.id.container).getChildAt(0) as android.webkit.WebView
            // `== true` turns a null (nothing loaded yet) into false, so the wait keeps polling.
            shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("社区生鲜电商平台") == true
        }
    }

    @Test
    fun mine20_bindAReferrerCodeThenSeeTheReferrer() {
        // The inviter logs in first, so the current token reads the inviter's own invite code.
        login("13800000009")
        val inviteCode = user(AccountManager.token).fields["invite_code"].toString()
        val inviter = server.userByMobile("13800000009")!!
        // Logging in again switches `AccountManager` to the default user, who binds the code.
        login()
        val main = mineTab()
        waitText(main, "设置")
        // `first` throws if `MineFragment` is not among the attached fragments.
        val fragment = main.supportFragmentManager.fragments.first { it is MineFragment } as MineFragment
        fragment.viewModel.getReferrer()  // the app asks after a bind; no referrer yet: the code popup shows
        popupWith(R.id.etInvite)
        popup().findViewById<EditText>(R.id.etInvite).setText(inviteCode)
        popup().findViewById<TextView>(R.id.tvConfirm).performClick()
        // The bind runs asynchronously; the referrer page starts only after the server accepts the
        // code.
        pump(main, "referrer page") { shadowOf(main).peekNextStartedActivity() != null }
        val page = follow<ReferrerActivity>(nextStarted(main)!!)
        // The page must show the inviter's nickname and mobile, plus the code prefixed with
        // "邀请码:".
        assertTrue(texts(page).containsAll(listOf(inviter.fields["nickname"].toString(), inviter.mobile, "邀请码:$inviteCode")))
    }

    @Test
    fun mine21_paySuccessPageLeadsToOrders() {
        login()
        // The screen takes the price as a string extra and `type` as an int extra.
        val page = launch(PaySuccessActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity::class.java)
            .putExtra("price", "12.00").putExtra("type", 1))
        // The price is shown after the currency sign and a space.
        assertTrue(texts(page).contains("￥ 12.00"))
        click(page, "完成")
        assertEquals(OrderListActivity::class.java.name, nextStarted(page)!!.component!!.className)
        // Leaving for the order list also finishes the pay-success screen.
        assertTrue(page.isFinishing)
    }

    @Test
    fun weChatBindsOneAccountAndNoReferrerByDefault() {
        // A third user binds `wx-1` first.
        login("13800000003")
        post("api/user/bindWechat", "code" to "wx-1")
        login()
        // The same WeChat code is then refused for the default user.
        assertTrue(post("api/user/bindWechat", "code" to "wx-1").contains("该微信已绑定其他账号"))
        // A user who never bound a code reports no referrer.
        assertTrue(post("api/user/referrer").contains("\"exist_parent\":false"))
    }
}
