package com.lorlara.pxjs.member

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.ShopTestBase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopstub.User
import shopstub.addresses

/** Shared steps of the member tests: the logged-in user, screens opened from a host, lists, popups. */
abstract class MemberTestBase : ShopTestBase() {
    /**
     * Finds the server user behind the app's current token. Throws if no one is logged in.
     */
    fun me(): User = server.users.first { it.token == AccountManager.token }

    /** Logs in and gives the account [score] FC and [money] balance. */
    fun loginWith(score: Int = 0, money: String = "0.00", mobile: String = "13800000001"): User {
        login(mobile)
        // Overwrites score and money after login, so each test starts from the amounts it asks
        // for.
        return me().also { it.fields["score"] = score; it.fields["money"] = money }
    }

    /** A saved delivery address of [u] (the order part's address book). */
    fun address(u: User, id: Int = 77): Int {
        // The consignee and mobile are what order previews show as "name mobile".
        server.addresses() += mutableMapOf<String, Any?>("id" to id, "user_id" to u.id, "consignee" to "张三", "mobile" to "13800000001",
            "full_address" to "上海市浦东新区世纪大道1号", "is_default" to true)
        return id
    }

    /** Runs [open] (a screen's own start function) from a plain host activity and shows the started screen. */
    fun <T : Activity> open(open: (Activity) -> Unit): T {
        // A bare host activity lets each screen be started through its own static start function,
        // extras included.
        val host = launch(Activity::class.java)
        open(host)
        // Throws if the start function launched nothing.
        return follow(nextStarted(host)!!)
    }

    fun text(a: Activity, id: Int): String = a.findViewById<TextView>(id).text.toString()
    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()
    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Robolectric keeps only the most recent popup, so a popup opened later replaces this one.
     */
    fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The texts of every bound row of [list]. */
    fun rows(list: RecyclerView): List<String> {
        // Width is fixed at 1080 and height may reach 5000, so every row of a short list is bound.
        // Unbound rows would be missed by `childCount`.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 5000)
        // Row texts are flattened, so callers check containment, not position.
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    /** Lays [a] out at phone size (ViewPager2 pages and list rows appear on layout). */
    fun layout(a: Activity) = layout(a.window.decorView)

    /** Row texts of the list [id] on [a], or nothing while the list is not there yet. */
    fun rows(a: Activity, id: Int): List<String> {
        // Lays out the whole screen first, because pager pages and their lists only exist after
        // layout.
        layout(a)
        // Returns an empty list while the view is absent, so callers can poll with `waitUntil`.
        return a.findViewById<RecyclerView>(id)?.let { rows(it) } ?: emptyList()
    }
}
