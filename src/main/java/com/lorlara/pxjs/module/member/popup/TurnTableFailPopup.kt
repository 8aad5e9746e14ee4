/*
 * Shows a centered try-again popup for the turntable over a mask color, dismissable by tapping
 * outside. The close icon only dismisses, while the again button dismisses and then calls
 * onConfirm so the caller can react.
 */
package com.lorlara.pxjs.module.member.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

/**
 * 大转盘再来一次
 */
class TurnTableFailPopup(context: Context, private val onConfirm: () -> Unit) :
        BasePopupWindow(context) {

    init {
        popupGravity = Gravity.CENTER
        isOutSideDismiss = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorMask))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_turntable_fail)

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<ImageView>(R.id.img_turntable_close).setOnClickListener {
            dismiss()
        }
        // Dismiss runs before onConfirm, so the popup is already closing when the caller's code
        // runs.
        contentView.findViewById<TextView>(R.id.tv_turntable_again).setOnClickListener {
            dismiss()
            onConfirm()
        }
    }
}
