package com.lorlara.pxjs.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.login.ui.CaptchaFragment
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.login.ui.SplashActivity
import com.lorlara.pxjs.utils.ConfigManager
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast

/** The steps the login tests share: the app's start up to the login screen, and the SMS-code login. */
abstract class LoginFlow : ShopTestBase() {

    /** The next activity [from] starts, checked to be [type]. */
    fun started(from: Activity, type: Class<*>): Intent {
        var intent: Intent? = null
        // Polls because the start may follow an asynchronous reply; the lambda keeps the last
        // intent it saw.
        waitUntil(message = type.simpleName) { intent = nextStarted(from); intent != null }
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    /** A later start without a token: the splash sends the user to login. */
    fun openLogin(): LoginActivity {
        // Not a first run, so the splash goes to login instead of a first-run screen.
        ConfigManager.saveFirstRun(false)
        val splash = launch(SplashActivity::class.java)
        val intent = started(splash, LoginActivity::class.java)
        settle(100)
        // The splash routes on every status of its config request: drop the repeats.
        org.robolectric.Shadows.shadowOf(splash.application).clearNextStartedActivities()
        return follow<LoginActivity>(intent).also { settle(100) }
    }

    fun page(login: LoginActivity): Fragment? = login.supportFragmentManager.findFragmentById(R.id.loginContainer)

    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)
    fun Fragment.tick(id: Int) { requireView().findViewById<CheckBox>(id).isChecked = true }
    fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

    /** The visible view under [root] showing [text], clicked. */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            // An invisible view hides its whole subtree, unlike HomeTestBase.find, which checks
            // only the TextView itself.
            v.visibility != View.VISIBLE -> null
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Throws if no visible view shows exactly [text].
        find(root)!!.performClick()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Login screen → code login → number sent a code: returns the captcha page. */
    fun requestCode(login: LoginActivity, mobile: String): CaptchaFragment {
        login.findViewById<View>(R.id.tvCodeLogin).performClick()
        settle(50)
        val codePage = page(login)!!
        codePage.type(R.id.etAccount, mobile)
        codePage.tick(R.id.ck_agree)
        codePage.click(R.id.btnSendCode)
        // The captcha page replaces the number page only after the send-code reply.
        waitUntil(message = "captcha page") { page(login) is CaptchaFragment }
        return page(login) as CaptchaFragment
    }

    /** Enters the code the server sent to [mobile] and confirms. */
    fun confirmCode(captcha: CaptchaFragment, mobile: String, code: String = server.smsCodes[mobile]!!) {
        captcha.type(R.id.etCaptcha, code)
        // The confirm step refuses an unticked box before it checks the code.
        captcha.tick(R.id.cbLogin)
        captcha.click(R.id.btnConfirm)
    }
}
