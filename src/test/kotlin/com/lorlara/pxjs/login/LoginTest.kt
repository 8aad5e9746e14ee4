/*
 * Drives the login screens end to end against the test server. It covers the privacy dialog and
 * terms pages, one-click login without a SIM, and SMS-code login for new and known numbers. It
 * also covers invite codes, the user agreement, WeChat login with mobile binding, changing a
 * mobile, skipping login, and the return to login on a 401. Started activities are read from the
 * application's record and built with follow, and results are handed back with receiveResult.
 * WeChat's reply is fed in by building WXEntryActivity with an intent shaped like the one WeChat
 * sends.
 */
package com.lorlara.pxjs.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.CheckBox
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.login.ui.BindMobileActivity
import com.lorlara.pxjs.module.login.ui.BindMobileCodeFragment
import com.lorlara.pxjs.module.login.ui.BindMobileFragment
import com.lorlara.pxjs.module.login.ui.InviteFragment
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.login.ui.LoginFragment
import com.lorlara.pxjs.module.login.ui.RegisterSuccessFragment
import com.lorlara.pxjs.module.login.ui.UserAgreementActivity
import com.lorlara.pxjs.widget.DialogPrivacy
import com.lorlara.pxjs.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopstub.register

/** The login module: LOGIN-2 to LOGIN-10. */
class LoginTest : LoginFlow() {

    // LOGIN-2: the privacy dialog shows the policy page and closes on "agree"; the terms and policy
    // links open their pages.
    @Test
    fun privacyDialogAndTermsPages() {
        val login = openLogin()
        // openLogin leaves the privacy dialog as the latest dialog on a fresh login screen.
        val dialog = ShadowDialog.getLatestDialog() as DialogPrivacy
        assertTrue(dialog.isShowing)
        // The dialog's WebView must have loaded the privacy article page.
        assertEquals("https://privacy-host.example/api/article/privacy", shadowOf(dialog.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        dialog.findViewById<android.view.View>(R.id.tv_sure).performClick()
        assertFalse(dialog.isShowing)

        val page = page(login)!!
        // The terms link opens WelfareActivity with type 3 and the terms title; the policy link
        // below opens it with type 2.
        page.click(R.id.tvRule)
        started(login, Class.forName("com.lorlara.pxjs.module.home.ui.WelfareActivity")).let {
            assertEquals(3, it.getIntExtra("type", -1)); assertEquals("《服务协议》", it.getStringExtra("title"))
        }
        page.click(R.id.tvPolicy)
        assertEquals(2, started(login, Class.forName("com.lorlara.pxjs.module.home.ui.WelfareActivity")).getIntExtra("type", -1))
    }

    // LOGIN-3: one-click login needs the box ticked; without a usable SIM it ends in the code's hint.
    @Test
    fun oneClickLoginWithoutSimShowsHint() {
        val login = openLogin()
        val page = page(login)!!
        // The first tap, with the agreement unticked, is refused with a toast before any phone
        // check.
        page.click(R.id.btnPhoneLogin)
        assertEquals("请阅读并勾选下方使用协议", toast())
        // The permission is granted so that the flow gets as far as the SIM check.
        shadowOf(login.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        page.tick(R.id.ck_agree)
        page.click(R.id.btnPhoneLogin)
        settle(100)
        assertEquals("请开启蜂窝数据", toast())
        assertTrue(page(login) is LoginFragment)
        assertTrue(server.users.isEmpty())
    }

    // LOGIN-4: a new number registers with its SMS code and goes on to the invite page.
    @Test
    fun codeLoginRegistersNewNumber() {
        val login = openLogin()
        val captcha = requestCode(login, "13800000001")
        // The number is masked to its first three and last four digits: 13800000001 shows as
        // 138****0001.
        assertEquals("验证码已发送至 138****0001", captcha.text(R.id.tvSendMobile))
        // A new number gets the register label on the confirm button; a known number gets the
        // login label, as the next test checks.
        assertEquals("注册", captcha.text(R.id.btnConfirm))
        confirmCode(captcha, "13800000001")
        waitUntil(message = "invite page") { page(login) is InviteFragment }
        assertEquals(server.userByMobile("13800000001")!!.token, AccountManager.token)
    }

    // LOGIN-4: a known number logs in and goes home; a wrong code or an unticked box does not.
    @Test
    fun codeLoginOfKnownNumberGoesHome() {
        val user = server.register("13800000002")
        val login = openLogin()
        val captcha = requestCode(login, "13800000002")
        assertEquals("登录", captcha.text(R.id.btnConfirm))
        // cbLogin is left unticked, so confirm is refused with the agreement toast before the code
        // is checked.
        captcha.type(R.id.etCaptcha, "0000")
        captcha.click(R.id.btnConfirm)
        assertEquals("请阅读并同意用户协议", toast())
        // Picks a code that is sure to be wrong: 1111 if the server happened to send 0000,
        // otherwise 0000.
        confirmCode(captcha, "13800000002", if (server.smsCodes["13800000002"] == "0000") "1111" else "0000")
        waitUntil(message = "error") { toast() == "验证码不正确" }
        // A failed code leaves no token saved.
        assertEquals("", AccountManager.token)

        confirmCode(captcha, "13800000002")
        started(login, MainActivity::class.java)
        assertEquals(user.token, AccountManager.token)
        // On success the login screen finishes as it starts MainActivity.
        assertTrue(login.isFinishing)
    }

    private fun invitePage(login: LoginActivity): InviteFragment {
        // Registers a fresh number, which leads to the invite page rather than home.
        confirmCode(requestCode(login, "13800000003"), "13800000003")
        waitUntil(message = "invite page") { page(login) is InviteFragment }
        return page(login) as InviteFragment
    }

    // LOGIN-5: the inviter's code binds the new account; then registration ends at home.
    @Test
    fun inviteCodeBindsInviter() {
        val inviter = server.register("13900000009")
        val login = openLogin()
        val invite = invitePage(login)
        // The invite code is read from the inviter's stored fields.
        invite.type(R.id.etInviteCode, inviter.fields["invite_code"].toString())
        invite.click(R.id.btnConfirm)
        waitUntil(message = "register page") { page(login) is RegisterSuccessFragment }
        // The new account's pid now holds the inviter's id.
        assertEquals(inviter.id, server.userByMobile("13800000003")!!.fields["pid"])
        // Back from the success page returns to the invite page.
        login.onBackPressed(); settle(50)
        assertTrue(page(login) is InviteFragment)
    }

    // LOGIN-5: an unknown or own code is refused; skipping reaches the same end.
    @Test
    fun inviteCodeRefusedOrSkipped() {
        val login = openLogin()
        val invite = invitePage(login)
        // A code that no user holds is refused.
        invite.type(R.id.etInviteCode, "999999")
        invite.click(R.id.btnConfirm)
        waitUntil(message = "refusal") { toast() == "邀请码不存在" }
        // The new user's own code is refused as well.
        invite.type(R.id.etInviteCode, server.userByMobile("13800000003")!!.fields["invite_code"].toString())
        invite.click(R.id.btnConfirm)
        waitUntil(message = "refusal") { toast() == "不能填写自己的邀请码" }
        // Skip leads to the same success page, and its confirm button goes home.
        invite.click(R.id.btnSkip); settle(50)
        (page(login) as RegisterSuccessFragment).click(R.id.btnConfirm)
        started(login, MainActivity::class.java)
    }

    // LOGIN-6: the user agreement is read and confirmed, which ticks the box.
    @Test
    fun userAgreementConfirmTicksBox() {
        val login = openLogin()
        val captcha = requestCode(login, "13800000004")
        // tvAgreement on the captcha page opens the agreement screen.
        captcha.click(R.id.tvAgreement)
        val request = started(login, UserAgreementActivity::class.java)
        val agreement = follow<UserAgreementActivity>(request)
        // The agreement text arrives later, so the test waits for it before confirming.
        waitUntil(message = "agreement text") { agreement.findViewById<android.widget.TextView>(R.id.tvAgreement).text.contains("欢迎使用") }
        agreement.findViewById<android.view.View>(R.id.btnConfirm).performClick()
        assertTrue(agreement.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).resultCode)
        // The result is passed back to the login screen by hand, and that result is what ticks
        // cbLogin.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(agreement).resultIntent)
        settle(50)
        assertTrue(captcha.requireView().findViewById<CheckBox>(R.id.cbLogin).isChecked)
    }

    /** WeChat's answer to the auth request, as WeChat sends it to WXEntryActivity. */
    private fun wechatAnswer(errCode: Int, code: String?): Intent {
        // state is set to auth, code carries the login code, and errCode decides between success
        // and cancel.
        val resp = SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "auth" }
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        return Intent().putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 1)
    }

    private fun wechatLogin(login: LoginActivity, code: String) {
        page(login)!!.click(R.id.tvThirdLogin)
        // tvThirdLogin sends the auth request first. Building WXEntryActivity then delivers the
        // answer the way WeChat would.
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(BaseResp.ErrCode.ERR_OK, code)).setup()
    }

    // LOGIN-7: a WeChat account with a mobile logs in and goes home; a cancel changes nothing.
    @Test
    fun wechatLoginOfBoundAccountGoesHome() {
        // The login with code5 must find this user, whose openid is set to wx_code5.
        val user = server.register("13800000005").also { it.fields["wechat_openid"] = "wx_code5" }
        val login = openLogin()
        // A cancelled answer has no code and only shows the cancel toast.
        Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup()
        settle(50)
        assertEquals("已取消登录", toast())
        wechatLogin(login, "code5")
        started(login, MainActivity::class.java)
        assertEquals(user.token, AccountManager.token)
    }

    // LOGIN-7 and LOGIN-8: a new WeChat account binds a mobile, then the login ends at home.
    @Test
    fun newWechatAccountBindsMobile() {
        val login = openLogin()
        wechatLogin(login, "code6")
        val request = started(login, BindMobileActivity::class.java)
        // code6 matches no openid, so the server creates a user without a mobile.
        val wechatUser = server.users.single()
        assertEquals("", wechatUser.mobile)
        // That user's token travels to the bind screen as an extra, and it is not saved until the
        // mobile is bound.
        assertEquals(wechatUser.token, request.getStringExtra("token"))
        assertEquals("", AccountManager.token)

        val bind = follow<BindMobileActivity>(request)
        val numberPage = bind.supportFragmentManager.fragments.first { it is BindMobileFragment }
        numberPage.type(R.id.etAccount, "13800000006")
        numberPage.click(R.id.btnSendCode)
        // The code page fragment can exist while hidden, so the wait also checks that it is not
        // hidden.
        waitUntil(message = "code page") { bind.supportFragmentManager.fragments.any { it is BindMobileCodeFragment && !it.isHidden } }
        val codePage = bind.supportFragmentManager.fragments.first { it is BindMobileCodeFragment }
        codePage.type(R.id.etCaptcha, server.smsCodes["13800000006"]!!)
        codePage.tick(R.id.cbLogin)
        codePage.click(R.id.btnConfirm)
        waitUntil(message = "bound") { bind.isFinishing }
        // Binding finishes with RESULT_OK, stores the mobile on the same server user and saves
        // that user's token.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        assertEquals("13800000006", wechatUser.mobile)
        assertEquals(wechatUser.token, AccountManager.token)

        // Handing RESULT_OK back to the login screen sends it on home.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null)
        started(login, MainActivity::class.java)
    }

    // LOGIN-9: the account's mobile is changed with a code sent to the new number.
    @Test
    fun changeMobile() {
        val token = login("13800000007")
        // The second number is registered so that it is already taken.
        server.register("13800000008")
        // A plain activity hosts the start of the change flow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BindMobileActivity.changeMobile(host, 7)
        val bind = follow<BindMobileActivity>(started(host, BindMobileActivity::class.java))
        assertTrue(texts(bind).contains("更换手机号"))
        val numberPage = bind.supportFragmentManager.fragments.first { it is BindMobileFragment }
        numberPage.type(R.id.etAccount, "13800000008")
        numberPage.click(R.id.btnSendCode)
        // A number another user already has is refused before any code is sent.
        waitUntil(message = "refusal") { toast() == "该手机号已被占用" }
        numberPage.type(R.id.etAccount, "13800000017")
        numberPage.click(R.id.btnSendCode)
        waitUntil(message = "code page") { bind.supportFragmentManager.fragments.any { it is BindMobileCodeFragment } }
        val codePage = bind.supportFragmentManager.fragments.first { it is BindMobileCodeFragment }
        codePage.type(R.id.etCaptcha, server.smsCodes["13800000017"]!!)
        codePage.tick(R.id.cbLogin)
        codePage.click(R.id.btnConfirm)
        waitUntil(message = "changed") { bind.isFinishing }
        // The user behind the original token now has the new number.
        assertEquals("13800000017", server.userByToken(token)!!.mobile)
    }

    // LOGIN-10: "skip" opens home from the start, or just closes when login was asked for.
    @Test
    fun skipLogin() {
        val login = openLogin()
        clickText(login.window.decorView, "跳过")
        started(login, MainActivity::class.java)

        // type 0 opens login as asked for by another screen; the 401 path at the end of this file
        // sends the same value.
        val asked = launch(LoginActivity::class.java, Intent().putExtra("type", 0))
        settle(50)
        clickText(asked.window.decorView, "跳过")
        assertTrue(asked.isFinishing)
        // Skip then only finishes the screen and starts nothing.
        assertNull(nextStarted(asked))
    }

    // LOGIN-10: a request answered 401 clears the account and the tab host asks for login again.
    @Test
    fun invalidTokenReturnsToLogin() {
        // MainActivity is opened without a token.
        val main = launch(MainActivity::class.java)
        settle()
        AccountManager.saveToken("expired")
        // Any request answered with 401 triggers the return to login; bindInvite with a listener
        // on no view model is a short way to make one.
        com.lorlara.pxjs.module.login.model.LoginManager().bindInvite("expired", "100001", com.lorlara.lib.http.ViewModelSubscribeListener(null))
        // MainActivity opens login with type 0, the asked-for mode, and the account is cleared.
        assertEquals(0, started(main, LoginActivity::class.java).getIntExtra("type", -1))
        assertEquals("", AccountManager.token)
    }
}
