/*
 * A bottom sheet that slides in and out over 300 ms and offers five fixed refund reasons. Each
 * option view is looked up once in onViewCreated. Tapping an option first clears the selected
 * state of all five through notSelectAll. It then marks the tapped view, sends that option's
 * localized reason text to onSelected and dismisses the sheet. The close icon dismisses the sheet
 * without calling back.
 */
package com.lorlara.pxjs.module.order.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.lorlara.pxjs.R
import razerdp.basepopup.BasePopupWindow

class OrderReceiveReasonPopupWindow(
    context: Context,
    val onSelected: (String) -> Unit
) : BasePopupWindow(context) {

    /**
     * These views are held as fields so that notSelectAll can reach every option. A view stays
     * null if its id is missing from the layout, and the null-safe calls then skip it.
     */
    private var viewRefundUnlike: View? = null
    private var viewRefundEmpty: View? = null
    private var viewRefundDelay: View? = null
    private var viewRefundFake: View? = null
    private var viewRefundMiss: View? = null

    init {
        setPopupGravity(Gravity.BOTTOM)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_refund_reason)
    }

    override fun onCreateShowAnimation(): Animation {
        // Showing moves the sheet from vertical offset 1f to 0f, and dismissing reverses this from
        // 0f to 1f. The sheet therefore leaves the way it came in.
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun onViewCreated(contentView: View?) {
        viewRefundUnlike = contentView?.findViewById(R.id.viewRefundUnlike)
        viewRefundEmpty = contentView?.findViewById(R.id.viewRefundEmpty)
        viewRefundDelay = contentView?.findViewById(R.id.viewRefundDelay)
        viewRefundFake = contentView?.findViewById(R.id.viewRefundFake)
        viewRefundMiss = contentView?.findViewById(R.id.viewRefundMiss)
        contentView?.findViewById<View>(R.id.ivRefundReceiveClose)?.setOnClickListener {
            dismiss()
        }
        viewRefundUnlike?.setOnClickListener {
            // Clearing all options before marking the tapped view leaves at most one reason shown
            // as selected.
            notSelectAll()
            it.isSelected = true
            onSelected(context.getString(R.string.refund_reason_unlike))
            dismiss()
        }
        viewRefundEmpty?.setOnClickListener {
            notSelectAll()
            it.isSelected = true
            onSelected(context.getString(R.string.refund_reason_empty))
            dismiss()
        }
        viewRefundDelay?.setOnClickListener {
            notSelectAll()
            it.isSelected = true
            onSelected(context.getString(R.string.refund_reason_delay))
            dismiss()
        }
        viewRefundFake?.setOnClickListener {
            notSelectAll()
            it.isSelected = true
            onSelected(context.getString(R.string.refund_reason_fake))
            dismiss()
        }
        viewRefundMiss?.setOnClickListener {
            notSelectAll()
            it.isSelected = true
            onSelected(context.getString(R.string.refund_reason_miss))
            dismiss()
        }
    }

    /**
     * Every option's click handler calls this, so adding a sixth reason also means adding its view
     * here.
     */
    private fun notSelectAll() {
        viewRefundUnlike?.isSelected = false
        viewRefundEmpty?.isSelected = false
        viewRefundDelay?.isSelected = false
        viewRefundFake?.isSelected = false
        viewRefundMiss?.isSelected = false
    }
}
