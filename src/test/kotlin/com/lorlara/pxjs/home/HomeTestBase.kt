package com.lorlara.pxjs.home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.home.ui.HomeFragment
import com.lorlara.pxjs.module.home.ui.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Screen helpers for the home part: a moving clock (animations, auto refresh), laid-out lists and clicks by text. */
abstract class HomeTestBase : ShopTestBase() {

    /**
     * Lays the window out first, so lists that fill their rows on layout have their text in place
     * before it is read.
     */
    fun shows(activity: Activity, text: String): Boolean { layout(activity.window.decorView); return texts(activity).any { it.contains(text) } }

    fun waitText(activity: Activity, text: String) = pump("\"$text\" on ${activity.javaClass.simpleName}") { shows(activity, text) }

    /** Taps the view showing [text]: the nearest ancestor that takes clicks. */
    fun click(root: View, text: String) {
        layout(root.rootView)
        // Exact text match on a visible TextView; the first in depth-first order wins. Only the
        // view's own visibility is checked, not its ancestors'.
        val view = find(root) { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text } ?: error("no \"$text\"")
        var v: View = view
        // Walks up from the text to the first view with a click listener; reaching the root, whose
        // parent is not a View, fails the test.
        while (!v.hasOnClickListeners()) v = v.parent as? View ?: error("\"$text\" takes no click")
        v.performClick()
        // Idles the main looper so work the click posted has run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, text: String) = click(activity.window.decorView, text)

    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        // Depth-first: the root itself is tested first, then each child's subtree in order.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }

    /** The activity [from] started last, built and shown; it must be of [type]. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = nextStarted(from) ?: error("nothing started from ${from.javaClass.simpleName}")
        // Compares class names; the message prints the whole intent.
        assertEquals("$intent", type.name, intent.component?.className)
        return follow(intent)
    }

    fun startedName(from: Activity): String? = nextStarted(from)?.component?.className

    /** The app's start after login: MainActivity on tab 0 with the home feed loaded. */
    fun home(): Pair<MainActivity, HomeFragment> {
        val main = launch(MainActivity::class.java)
        // first() throws if MainActivity holds no HomeFragment.
        val fragment = (main as FragmentActivity).supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        waitText(main, "热卖推荐")
        // Takes any start queued while home loaded off the queue, so later next() and
        // startedName() see only starts the test causes.
        nextStarted(main)
        return main to fragment
    }

    fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    val app get() = RuntimeEnvironment.getApplication()
}
