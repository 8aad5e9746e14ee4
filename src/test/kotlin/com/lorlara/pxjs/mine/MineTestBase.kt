package com.lorlara.pxjs.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorlara.pxjs.ShopTestBase
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import shopstub.User
import java.time.Duration

/** Screen helpers for the mine part: a moving clock, laid-out lists, clicks by text. */
abstract class MineTestBase : ShopTestBase() {

    /** Like waitUntil, but the main looper's clock moves on so delayed work runs; lays the screen out first. */
    fun pump(activity: Activity? = null, message: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            activity?.let { layout(it.window.decorView) }
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $message")
            Thread.sleep(20)
        }
    }

    fun layout(root: View) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    fun waitText(activity: Activity, text: String) = pump(activity, "\"$text\" on ${activity.javaClass.simpleName}") { texts(activity).any { it.contains(text) } }

    fun view(root: View, text: String): View? = when {
        root.visibility != View.VISIBLE -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { view(root.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the visible view showing exactly [text] (or its nearest clickable parent, as a finger would). */
    fun click(activity: Activity, text: String) {
        layout(activity.window.decorView)
        var v: View? = view(activity.window.decorView, text) ?: fail("no \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}") as Nothing
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        settle(100)
    }

    fun user(token: String): User = server.userByToken(token)!!
}
