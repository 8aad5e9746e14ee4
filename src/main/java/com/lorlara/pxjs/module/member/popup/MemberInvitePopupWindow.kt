/*
 * Asks for an invite code in a popup with two toggle options, having an invite code or not.
 * Tapping either option updates both toggles, the field's enabled state and its hint. Confirm
 * checks the input and then passes the text to the confirm callback, while cancel dismisses.
 */
package com.lorlara.pxjs.module.member.popup

import android.content.Context
import android.view.View
import android.widget.EditText

import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

/**
 * 邀请码弹框
 */
class MemberInvitePopupWindow(context: Context, private val confirm: (content: String) -> Unit) :
        BasePopupWindow(context) {
    private var editText: EditText? = null
    private var hasInvite: View? = null
    private var hasNotInvite: View? = null

    init {
        // Turns off the library's adjustment of the popup for the soft keyboard.
        isAdjustInputMethod = false
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_member_invite)

    override fun onViewCreated(contentView: View?) {
        editText = findViewById(R.id.editText)
        hasInvite = findViewById(R.id.tvHasInvite)
        hasNotInvite = findViewById(R.id.tvHasNotInvite)
        hasInvite?.setOnClickListener {
            setHasInvite(true)
        }
        hasNotInvite?.setOnClickListener {
            setHasInvite(false)
        }
        // 默认显示邀请码输入框
        setHasInvite(true)
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // An empty field is rejected only while the has-invite option is selected. With the
            // other option the field was cleared, so confirm passes an empty string.
            if (hasInvite?.isSelected == true && (editText?.text.isNullOrEmpty())) {
                ToastUtil.show(context.getString(R.string.input_invite_id))
                return@setOnClickListener
            }
            // Confirm does not dismiss, so the popup stays open unless the callback closes it.
            confirm(editText?.text?.toString() ?: "")
        }
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Keeps the two options mutually exclusive through isSelected, which the confirm check reads.
     * Choosing no invite disables and clears the field, so earlier text is not submitted.
     */
    private fun setHasInvite(invite: Boolean) {
        hasInvite?.isSelected = invite
        hasNotInvite?.isSelected = !invite
        editText?.isEnabled = invite
        editText?.hint = context.getString(
                if (invite) {
                    R.string.input_invite_id
                } else {
                    R.string.default_platform_id
                })
        if (!invite) {
            editText?.setText("")
        }
    }
}
