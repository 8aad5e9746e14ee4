/*
 * Tests the cart through the app's screens and the test server. Each test logs in and fills the
 * cart with direct requests. It then drives either the cart tab of MainActivity or the standalone
 * CartActivity, and checks the server's cart lines, the toasts and the activities started. Rows
 * are found by product name among the list's laid-out children. Clicks on plus, minus, check and
 * delete take the place of the user's taps. The last test checks the server's quantity and token
 * rules without any screen.
 */
package com.lorlara.pxjs.cart

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorlara.lib.utils.SharedFlowBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.home.ui.CartActivity
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import com.lorlara.pxjs.module.order.ui.OrderSubmitActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopstub.cartOf

class CartTest : ShopTestBase() {

    /** Logs in and puts two goods of two shops in the cart. */
    private fun fill(): Int {
        // login returns the saved token, and the server maps it back to the user whose cart the
        // later asserts read.
        val user = server.userByToken(login())!!
        // These requests go straight to the server with the saved token, before any screen loads
        // the cart.
        post("api/cart/add", "goods_id" to "101", "item_id" to "1011", "goods_num" to "2")
        post("api/cart/add", "goods_id" to "301", "item_id" to "3011", "goods_num" to "1")
        return user.id
    }

    /** The standalone cart, opened as the channels' basket icon does. */
    private fun openCart(): CartActivity {
        val screen = launch(CartActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CartActivity::class.java))
        // The apple line's name appearing shows that the cart request was answered and its rows
        // were bound.
        waitUntil(message = "cart") { texts(screen).contains("红富士苹果") }
        return screen
    }

    /** The row view of the cart line showing [name]. */
    private fun row(screen: CartActivity, name: String): View {
        val list = screen.findViewById<RecyclerView>(R.id.rvCartProduct)
        // Only the RecyclerView's current children are searched, so the line must be laid out on
        // screen. first throws when no row matches.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvCartProductName)?.text?.toString() == name }
    }

    /**
     * TitleBar's right text is reached through its private field by reflection and then clicked.
     * On the cart screen this switches edit mode on and off.
     */
    private fun titleRight(title: TitleBar) =
        (TitleBar::class.java.getDeclaredField("rightTextView").apply { isAccessible = true }.get(title) as View).performClick()

    @Test
    fun cart1_cartTabShowsShopsHotGoodsAndTheSelectedTotal() {
        fill()
        val main = launch(MainActivity::class.java)
        // Tab 1 of the bottom bar is the cart.
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(1)!!.select()
        waitUntil(message = "cart tab") { texts(main).containsAll(listOf("鲜果小铺", "潮衣馆", "纯棉T恤")) }
        val check = main.findViewById<RecyclerView>(R.id.rvCart).let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvCartProductName)?.text == "红富士苹果" }
        }.findViewById<CheckBox>(R.id.cbCartCheck)
        // Only the apple line is checked, and it holds two units, so 39.80 is that one line's
        // total.
        check.performClick()
        settle()
        assertTrue(main.findViewById<TextView>(R.id.tvCartTotal).text.toString().contains("39.80"))
    }

    @Test
    fun cart2_standaloneCartOpensAProduct() {
        fill()
        val screen = openCart()
        assertTrue(texts(screen).containsAll(listOf("鲜果小铺", "潮衣馆", "规格:5斤")))
        row(screen, "红富士苹果").findViewById<View>(R.id.viewProduct).performClick()
        // nextStarted only reads what startActivity recorded; the detail screen itself is never
        // built.
        assertEquals(ProductDetailActivity::class.java.name, nextStarted(screen)!!.component!!.className)
    }

    @Test
    fun cart3_changeAQuantity() {
        val user = fill()
        val screen = openCart()
        row(screen, "红富士苹果").findViewById<View>(R.id.tvPlus).performClick()
        // Plus takes the apple line from 2 to 3 on the server.
        waitUntil(message = "plus") { server.cartOf(user).first { it.goodsId == 101 }.number == 3 }
        row(screen, "纯棉T恤").findViewById<View>(R.id.tvMinus).performClick()
        // one is the least: the server refuses zero and the line stays
        waitUntil(message = "refused") { ShadowToast.getTextOfLatestToast() == "请输入购买数量" }
        assertEquals(1, server.cartOf(user).first { it.goodsId == 301 }.number)
    }

    @Test
    fun cart3_plusAtTheStockIsRefusedInTheCartTab() {
        val user = server.userByToken(login())!!
        // Sixty units put the line at the item's stock, since 61 is refused in
        // quantityRulesAndAuth. The plus tap is therefore refused and the count stays at 60.
        post("api/cart/add", "goods_id" to "101", "item_id" to "1011", "goods_num" to "60")
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(1)!!.select()
        waitUntil(message = "cart tab") { texts(main).contains("红富士苹果") }
        main.findViewById<RecyclerView>(R.id.rvCart).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
            .first { it.findViewById<TextView>(R.id.tvCartProductName)?.text == "红富士苹果" }.findViewById<View>(R.id.tvPlus).performClick()
        waitUntil(message = "refused") { ShadowToast.getTextOfLatestToast() == "超出库存" }
        // single also checks that no second line was created.
        assertEquals(60, server.cartOf(user.id).single().number)
    }

    @Test
    fun cart4_deleteInEditModeAndBySwipe() {
        val user = fill()
        val screen = openCart()
        assertTrue(texts(screen).containsAll(listOf("购物车", "编辑")))
        titleRight(screen.findViewById(R.id.titleCart))
        // The changed right-hand title text shows that edit mode is on.
        assertTrue(texts(screen).contains("完成"))
        row(screen, "纯棉T恤").findViewById<View>(R.id.cbCartCheck).performClick()
        // In edit mode the bottom button deletes the checked lines, here only the line checked
        // just before.
        screen.findViewById<View>(R.id.tvCartDelete).performClick()
        // Both the server's line count and the screen are checked, because the row goes away only
        // after the reply arrives.
        waitUntil(message = "deleted") { server.cartOf(user).size == 1 && !texts(screen).contains("纯棉T恤") }
        // tvDelete is the row's own delete button, the one the swipe path reaches. Clicking it
        // removes the last remaining line.
        row(screen, "红富士苹果").findViewById<View>(R.id.tvDelete).performClick()
        waitUntil(message = "swiped away") { server.cartOf(user).isEmpty() }
    }

    @Test
    fun cart5_checkOutTheSelectedItems() {
        val user = fill()
        val screen = openCart()
        row(screen, "红富士苹果").findViewById<View>(R.id.cbCartCheck).performClick()
        screen.findViewById<View>(R.id.tvCartBuy).performClick()
        val next = nextStarted(screen)!!
        assertEquals(OrderSubmitActivity::class.java.name, next.component!!.className)
        // The cartIds extra holds just the checked apple line's id, as a string.
        assertEquals(server.cartOf(user).first { it.goodsId == 101 }.id.toString(), next.getStringExtra("cartIds"))
    }

    @Test
    fun cart6_unpaidOrderHintLeadsToTheOrderList() {
        login()
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(1)!!.select()
        settle()
        // Emitting this string on the String bus is what makes the cart tab show its unpaid-order
        // dialog.
        SharedFlowBus.with(String::class.java).tryEmit("unfulfilledOrder")
        waitUntil(message = "hint") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("您有未支付的订单，请先完成支付"))
        // tv_sure is the dialog's confirm button, and it starts the order list.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val next = nextStarted(main)!!
        assertEquals(OrderListActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun cartTabWithoutLoginGoesBackToTheLastTab() {
        // No login is done here, so the cart request has no token.
        val main = launch(MainActivity::class.java)
        val tabs = main.findViewById<TabLayout>(R.id.bottomTab)
        tabs.getTabAt(1)!!.select()
        // the cart answers 401, so the bar returns to the home tab
        waitUntil(message = "back to home") { tabs.selectedTabPosition == 0 }
    }

    @Test
    fun quantityRulesAndAuth() {
        val user = fill()
        val line = server.cartOf(user).first { it.goodsId == 101 }
        // 61 is one over the 60 that cart3_plusAtTheStock reaches, and it is refused for stock. 0
        // is refused too, so one is the least amount allowed.
        assertTrue(post("api/cart/changeNum", "cart_id" to line.id.toString(), "goods_num" to "61").contains("库存不足"))
        assertTrue(post("api/cart/changeNum", "cart_id" to line.id.toString(), "goods_num" to "0").contains("请输入购买数量"))
        // Adding the same item again adds to the existing line: 2 + 1 = 3, read through the line
        // object fetched before.
        post("api/cart/add", "goods_id" to "101", "item_id" to "1011", "goods_num" to "1")
        assertEquals(3, line.number)
        // With an empty token, post sends no token header, so the cart index answers with code
        // 401.
        com.lorlara.lib.utils.AccountManager.saveToken("")
        assertTrue(post("api/cart/index").contains("\"code\":401"))
    }
}
