/*
 * Shows a centered prize popup for a turntable win over a mask color, dismissable by tapping
 * outside. It keeps the LotteryDoData it was built with. The close icon only dismisses, while
 * tapping the address view hands that data to onConfirm without closing the popup.
 */
package com.lorlara.pxjs.module.member.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.LotteryDoData
import com.lorlara.pxjs.utils.ImageUtils

import razerdp.basepopup.BasePopupWindow

/**
 * 大转盘中奖成功
 */
class TurnTableSuccessPopup(context: Context, data: LotteryDoData, val onConfirm: (LotteryDoData) -> Unit) :
        BasePopupWindow(context) {
    private var tvAward: TextView? = null
    private var imgAward: ImageView? = null
    private var tvAddress: TextView? = null
    /**
     * Held as a property so the address click listener can pass the same prize data back to
     * onConfirm.
     */
    private var data: LotteryDoData = data
    init {
        popupGravity = Gravity.CENTER
        tvAward?.text = data.name
        imgAward?.let { ImageUtils.loadRoundCornerImage(context, it, data.image) }
        isOutSideDismiss = true
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorMask))
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_turntable_success)

    override fun onViewCreated(contentView: View) {
        tvAward = contentView.findViewById(R.id.tv_turntable_award)
        imgAward = contentView.findViewById(R.id.img_turntable_award)
        tvAddress = contentView.findViewById(R.id.tv_turntable_address)
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // The popup stays open after this tap unless the callback dismisses it.
        tvAddress?.setOnClickListener {
            onConfirm(data)
        }
    }
}
