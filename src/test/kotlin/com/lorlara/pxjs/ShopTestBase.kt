package com.lorlara.pxjs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.lorlara.lib.utils.AccountManager
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import shopstub.ShopServer
import java.time.Duration

/**
 * Runs the app against the stand-in server: a fresh seed for every test, the app's requests on
 * their IO threads, and the main looper driven until a condition holds.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class ShopTestBase {
    val server: ShopServer = ShopServer.shared

    @Before
    fun resetServer() {
        // The last test's requests still in flight are answered, and their callbacks run, before
        // the reset: answered after it, their token is unknown and the 401 logs this test out.
        val end = System.currentTimeMillis() + 5_000
        while (!server.quietFor(200) && System.currentTimeMillis() < end) settle(20)
        server.reset()
    }

    /** Runs the main looper until [condition] holds, failing after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 30_000, message: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $message")
            Thread.sleep(20)
        }
    }

    /**
     * Like waitUntil, but the main looper's clock moves on so delayed work and animations run;
     * lays [activity] out first when one is given.
     */
    fun pump(activity: Activity?, message: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            activity?.let { layout(it.window.decorView) }
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $message")
            Thread.sleep(20)
        }
    }

    fun pump(message: String = "condition", condition: () -> Boolean) = pump(null, message, condition)

    /** Measures and lays out [root] at phone size, so list rows exist. */
    fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** Lets requests in flight finish and the main looper drain. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Registers [mobile] through the SMS-code login and saves the token as the app does. */
    fun login(mobile: String = "13800000001"): String {
        post("api/sms/send", "mobile" to mobile, "event" to "mobilelogin")
        val code = server.smsCodes[mobile]!!
        val token = Regex("\"token\":\"([^\"]+)\"").find(post("api/user/mobilelogin", "mobile" to mobile, "captcha" to code))!!.groupValues[1]
        AccountManager.saveToken(token)
        return token
    }

    /** A direct request to the stand-in server, as the app would send it. */
    fun post(path: String, vararg params: Pair<String, String>): String {
        val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(server.baseUrl + path).post(body)
            .apply { AccountManager.token.takeIf { it.isNotEmpty() }?.let { header("token", it) } }.build()
        return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        return controller.get()
    }

    /** The activity the app started last (and clears it), or null. */
    fun nextStarted(from: Activity): Intent? = shadowOf(from.application).nextStartedActivity

    /** Builds and shows the activity [intent] names, as Android would after startActivity. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(intent: Intent): T {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get() as T
    }

    /** Every visible text under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The load-more footer's state of [list], whose adapter is a BaseQuickAdapter. */
    fun footer(list: RecyclerView): LoadMoreStatus = (list.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreStatus
}
