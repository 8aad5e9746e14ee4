package com.lorlara.pxjs.mine

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorlara.pxjs.ShopTestBase
import org.junit.Assert.fail
import shopstub.User

/** Screen helpers for the mine part: a moving clock, laid-out lists, clicks by text. */
abstract class MineTestBase : ShopTestBase() {

    fun waitText(activity: Activity, text: String) = pump(activity, "\"$text\" on ${activity.javaClass.simpleName}") { texts(activity).any { it.contains(text) } }

    /**
     * Views that are not VISIBLE are skipped along with their whole subtree, so text under a
     * hidden parent is never matched. The match is on the whole text, and the first hit in
     * depth-first order wins.
     */
    fun view(root: View, text: String): View? = when {
        root.visibility != View.VISIBLE -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { view(root.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the visible view showing exactly [text] (or its nearest clickable parent, as a finger would). */
    fun click(activity: Activity, text: String) {
        // Lays out the tree first so that rows just bound to lists exist before the search.
        layout(activity.window.decorView)
        var v: View? = view(activity.window.decorView, text) ?: fail("no \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}") as Nothing
        // If no ancestor has a click listener, v ends as null and the !! below throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        settle(100)
    }

    fun user(token: String): User = server.userByToken(token)!!
}
