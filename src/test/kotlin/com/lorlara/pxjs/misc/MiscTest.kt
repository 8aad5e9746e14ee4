/*
 * Checks how the app routes an opened push notification, and how its shared dialogs and number
 * stepper behave. The notification test broadcasts the opened action with optional JSON extras and
 * reads which activity the app then starts. The widget tests host each widget in a bare Activity,
 * click its views, and count the callbacks.
 */
package com.lorlara.pxjs.misc

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.widget.DelBankDialog
import com.lorlara.pxjs.widget.DialogMembershipPoinsType
import com.lorlara.pxjs.widget.DialogMessage
import com.lorlara.pxjs.widget.HintDialog
import com.lorlara.pxjs.widget.NumberEditView
import com.lorlara.pxjs.widget.OnDialogClickListener
import com.lorlara.pxjs.widget.OnNumberChangeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MiscTest : ShopTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setPackage limits the broadcast to this app's receivers. With null extras, EXTRA_EXTRA is
     * left out entirely rather than sent empty.
     */
    private fun opened(extras: String?) = Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
        .putExtra(JPushInterface.EXTRA_ALERT, "新品上架").apply { extras?.let { putExtra(JPushInterface.EXTRA_EXTRA, it) } }

    @Test
    fun misc2_openingANotificationRoutesItsTypeWithoutOneOpensTheApp() {
        app.sendBroadcast(opened("{\"type\":1,\"params\":\"101\"}"))
        settle(100)
        val product = shadowOf(app).nextStartedActivity!!
        assertEquals(ProductDetailActivity::class.java.name, product.component!!.className)
        // The activity is started from a non-Activity context, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(product.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        app.sendBroadcast(opened("{\"type\":4,\"params\":\"3\"}"))
        settle(100)
        assertEquals(ProductListActivity::class.java.name, shadowOf(app).nextStartedActivity!!.component!!.className)

        // With no extras there is no type to route, so the app's launch intent is started instead.
        app.sendBroadcast(opened(null))
        settle(100)
        val launch = shadowOf(app).nextStartedActivity!!
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, launch.component)
    }

    @Test
    fun misc5_sharedDialogsReportTheirButtons() {
        val host = launch(android.app.Activity::class.java)
        var ok = 0
        HintDialog(host).apply { listener = object : HintDialog.onDilagClickListener { override fun ok() { ok++ } }; show() }
            .findViewById<View>(R.id.tv_sure).performClick()
        DelBankDialog(host).apply { listener = object : DelBankDialog.onDilagClickListener { override fun ok() { ok++ } }; show() }
            .findViewById<View>(R.id.tvSure).performClick()
        // Each of the two dialogs reports its sure button once through its ok() callback.
        assertEquals(2, ok)

        val message = DialogMessage(host).apply { show(); setMessage("确定退出登录？"); setTitleGone() }
        var clicked: View? = null
        message.setDialogClickListener(object : OnDialogClickListener { override fun onDialogClickListener(v: View) { clicked = v } })
        message.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(R.id.tv_sure, clicked!!.id)
        assertEquals("确定退出登录？", message.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals(View.GONE, message.findViewById<View>(R.id.tv_title).visibility)
        message.findViewById<View>(R.id.tv_cancel).performClick()
        // The cancel button dismisses the message dialog.
        assertFalse(message.isShowing)

        var confirmed = false
        val points = DialogMembershipPoinsType(host) { confirmed = true }.apply { show(); setData("5") }
        assertEquals("+5", points.findViewById<TextView>(R.id.tvNumber).text.toString())
        points.findViewById<View>(R.id.tv_look).performClick()
        // The look button calls back but leaves the dialog showing.
        assertTrue(confirmed && points.isShowing)
    }

    @Test
    fun numberEditViewStepsBetweenOneAndTheLimit() {
        val host = launch(android.app.Activity::class.java)
        val view = NumberEditView(host)
        val changes = mutableListOf<Int>()
        view.numberChangeListener = object : OnNumberChangeListener {
            override fun change(type: Int, originNumber: Int, maxCount: Int) { changes += originNumber }
        }
        view.maxCount = 2
        // Children 0, 1 and 2 are the minus button, the number field and the plus button.
        val minus = view.getChildAt(0)
        val plus = view.getChildAt(2)
        // At 1 the minus button does not step down.
        minus.performClick()
        assertEquals("no step below 1", 1, view.currentNumber())
        plus.performClick(); plus.performClick()
        assertEquals(2, view.currentNumber())
        // The two taps produce a single change callback, carrying 2. The second tap, already at
        // the limit, adds none.
        assertEquals(listOf(2), changes)
        view.setCurrentNumber(9)
        assertEquals("typed numbers are clamped to the limit", "2", (view.getChildAt(1) as EditText).text.toString())
        view.maxCount = 0
        // With a limit of 0 the number drops to 0 and the minus button is disabled.
        assertEquals(0, view.currentNumber())
        assertFalse(minus.isEnabled)
        assertTrue(view.orientation == LinearLayout.HORIZONTAL)
    }
}
