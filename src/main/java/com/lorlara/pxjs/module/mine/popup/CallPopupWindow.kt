/*
 * Shows a centered prompt to phone customer service, with ConfigManager's customer mobile number
 * in the hint text. Touching outside does not close it, so the user must choose cancel or confirm.
 * Confirm closes the popup and passes the same number to the system dialer as a tel: URI.
 */
package com.lorlara.pxjs.module.mine.popup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ConfigManager

import razerdp.basepopup.BasePopupWindow

class CallPopupWindow(context: Context) : BasePopupWindow(context) {

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_receive_confirm)

    override fun onViewCreated(contentView: View?) {
        // The title view id comes from the com.raltazo.mvvm module's resources, not this app's R.
        contentView?.findViewById<TextView>(com.raltazo.mvvm.R.id.tvTitle)?.run {
            text = this@CallPopupWindow.context.getString(R.string.call)
        }
        contentView?.findViewById<TextView>(R.id.etMemberNickname)?.run {
            // The call_hint string is used as a format pattern, and its placeholder is filled with
            // the mobile number.
            text = String.format(this@CallPopupWindow.context.getString(R.string.call_hint), ConfigManager.getCustomerMobile())
        }
        contentView?.findViewById<View>(R.id.tvUserNicknameCancel)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.tvUserNicknameConfirm)?.setOnClickListener {
            dismiss()
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call there.
            val intent = Intent(Intent.ACTION_DIAL)
            val callPhoneTel = Uri.parse("tel:${ConfigManager.getCustomerMobile()}")
            intent.data = callPhoneTel
            context.startActivity(intent)
        }
    }
}
