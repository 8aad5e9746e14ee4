/*
 * Shows a centered sign-in success popup over a mask color, closed by a tap outside it or anywhere
 * on its success layout.
 */
package com.lorlara.pxjs.module.member.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

/**
 * 签到成功页面
 */
class SignPopup(context: Context?, fcReward: String) : BasePopupWindow(context) {
    private var tvSignSure: TextView? = null

    init {
        popupGravity = Gravity.CENTER
        tvSignSure?.text = fcReward
        isOutSideDismiss = true
        // The context!! throws when the popup is created with a null Context.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorMask))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_sign)

    override fun onViewCreated(contentView: View) {
        // The whole success layout acts as a close button, so any tap on it dismisses the popup.
        contentView.findViewById<RelativeLayout>(R.id.ll_exchange_success)
                .setOnClickListener {
                    dismiss()
                }
        tvSignSure = contentView.findViewById(R.id.tv_sign_sure)
    }
}
