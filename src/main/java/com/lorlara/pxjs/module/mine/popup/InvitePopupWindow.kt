/*
 * Invite-code popup. On confirm it shows a toast and stops if the field is empty. Otherwise it
 * passes the text to onInviteCode and leaves the popup open, since only the close control
 * dismisses it here.
 */
package com.lorlara.pxjs.module.mine.popup

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

class InvitePopupWindow(context: Context, private val onInviteCode: (inviteCode: String) -> Unit) :
        BasePopupWindow(context) {

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_invite_code)
    }

    override fun onViewCreated(contentView: View?) {
        val editText = contentView?.findViewById<EditText>(R.id.etInvite)
        contentView?.findViewById<TextView>(R.id.tvConfirm)?.setOnClickListener {
            if (editText?.text?.toString().isNullOrEmpty()) {
                ToastUtil.show("请输入邀请码")
                return@setOnClickListener
            }
            onInviteCode(editText?.text.toString())
        }
        contentView?.findViewById<TextView>(R.id.ivClose)?.setOnClickListener {
            dismiss()
        }
    }

    override fun showPopupWindow() {
        super.showPopupWindow()
        // The field is cleared each time the popup is shown, so a code typed earlier does not come
        // back.
        findViewById<EditText>(R.id.etInvite).setText("")
    }
}
