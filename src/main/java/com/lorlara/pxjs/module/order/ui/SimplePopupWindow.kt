/*
 * A confirm popup, centred on screen, that shows the popup_receive_confirm layout. The confirm
 * view calls the listener given to setConfirmCallback, and the cancel view dismisses the popup.
 * Each setter returns the popup, so calls can be chained.
 */
package com.lorlara.pxjs.module.order.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

class SimplePopupWindow(context: Context) : BasePopupWindow(context) {


    private var clickListener: OnItemClickListener? = null

    init {
        popupGravity = Gravity.CENTER
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_receive_confirm)

    override fun onViewCreated(contentView: View) {
        findViewById<View>(R.id.tvUserNicknameConfirm).setOnClickListener {
            // The listener is read only when the click happens, so setConfirmCallback works before
            // or after the view is created. Confirm does not dismiss the popup; the listener has
            // to do that if it is wanted.
            clickListener?.onClick(this)
        }
        findViewById<View>(R.id.tvUserNicknameCancel).setOnClickListener { dismiss() }
    }

    fun setTitle(title: String): SimplePopupWindow {
        // This id comes from the com.raltazo.mvvm R class, not the app's own R, so the layout must
        // contain a view with that id.
        findViewById<TextView>(com.raltazo.mvvm.R.id.tvTitle).text = title
        return this
    }

    fun setContent(content: String): SimplePopupWindow {
        findViewById<TextView>(R.id.etMemberNickname).text = content
        return this
    }

    fun setConfirmCallback(listener: OnItemClickListener): SimplePopupWindow {
        clickListener = listener
        return this
    }

}
