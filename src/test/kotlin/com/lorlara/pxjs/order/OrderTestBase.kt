package com.lorlara.pxjs.order

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.pxjs.R
import com.lorlara.pxjs.home.HomeTestBase
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shopstub.Row
import shopstub.orders

/** Order part helpers: an address, orders placed through the API, popups and list rows. */
abstract class OrderTestBase : HomeTestBase() {
    /**
     * The user the server added last; this throws when the server has no users.
     */
    val user get() = server.users.last()

    /** A plain screen to start order screens from, as the product, cart and mine screens do. */
    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Saves a Beijing address for the logged-in user (the first one becomes the default). */
    fun address(consignee: String = "张三"): Int = Regex("\"id\":(\\d+)").find(post("api/user/saveAddress",
        "consignee" to consignee, "gender" to "1", "mobile" to "13912345678", "province" to "110000", "city" to "110100",
        "district" to "110105", "address" to "建国路1号", "is_default" to "0"))!!.groupValues[1].toInt()

    /** Places an order through the checkout API and returns it (unpaid). */
    fun placeOrder(goodsId: Int = 102, itemId: Int = 1021, num: Int = 1, addressId: Int = address()): Row {
        // shop_id is derived from the goods id: goods 102 gives shop 102 / 100 = 1.
        post("api/order/submitOrder", "address_id" to "$addressId", "share_id" to "0", "coupon_id" to "0",
            "cart_list" to """[{"shop_id":${goodsId / 100},"user_note":"","coupon_id":0,"goods_id":$goodsId,"goods_num":$num,"item_id":$itemId,"cart_ids":""}]""")
        // The newest order on the server is taken as the one just placed, so a submit that adds
        // none returns an older order.
        return server.orders().last()
    }

    /**
     * Like placeOrder, but through the group order API, with type 1. It also returns the server's
     * newest order.
     */
    fun placeGroupOrder(goodsId: Int = 101, itemId: Int = 1011, groupId: Int = 0, addressId: Int = address()): Row {
        post("api/group_order/submitOrder", "type" to "1", "goods_id" to "$goodsId", "goods_num" to "1", "item_id" to "$itemId",
            "group_id" to "$groupId", "address_id" to "$addressId", "coupon_id" to "0", "user_note" to "", "share_id" to "0")
        return server.orders().last()
    }

    /**
     * Row ids are held as Int, and the cast fails for any other type.
     */
    val Row.id get() = (this["id"] as Int).toLong()

    /** The content of the popup shown last. */
    fun popup(): View = shadowOf(app).latestPopupWindow.contentView

    /** Waits for the pay popup itself, not the loading popup that a request shows. */
    fun waitPayPopup() = pump("pay popup") { shadowOf(app).latestPopupWindow?.let { it.isShowing && it.contentView.findViewById<View>(R.id.btnPay) != null } == true }

    /** Picks [payText] in the pay popup once it shows, then pays. */
    fun payBy(payText: String) {
        // A request shows a loading popup first, so clicking before the pay popup shows would hit
        // the wrong window.
        waitPayPopup()
        click(popup(), payText)
        popup().findViewById<View>(R.id.btnPay).performClick()
    }

    /** Clicks the view with [id] (0: the row itself) inside the first row of [rv] whose texts contain [text]. */
    fun clickInRow(rv: RecyclerView, text: String, id: Int) {
        // Only rows that are laid out are children of the list, so rows off screen cannot match.
        layout(rv.rootView)
        // This throws NoSuchElementException when no laid-out row contains the text.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { r -> texts(r).any { it.contains(text) } }
        (if (id == 0) row else row.findViewById<View>(id)).performClick()
        // The main looper is run so that work the click posted is done before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
