/*
 * Shows a centered confirmation popup over a mask color that closes when tapped outside. Cancel
 * only dismisses, while confirm dismisses and then runs onConfirm; the confirm button's label is
 * set from a string resource once the layout is inflated.
 */
package com.lorlara.pxjs.module.member.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

class CommonPopup(context: Context?, content: String, private val onConfirm: () -> Unit) :
    BasePopupWindow(context) {
    private var tvContent: TextView? = null

    init {
        popupGravity = Gravity.CENTER
        tvContent?.text = content
        isOutSideDismiss = true
        // The context!! throws when the popup is built with a null Context.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorMask))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_change_confirm)

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvConfirm).apply {
            text = this@CommonPopup.context.getString(R.string.sure_tv)
        }.setOnClickListener {
            // Dismiss is called before onConfirm, so the popup is already closing when the
            // callback runs.
            dismiss()
            onConfirm()
        }
        tvContent = contentView.findViewById(R.id.tv_common_content)
    }
}
