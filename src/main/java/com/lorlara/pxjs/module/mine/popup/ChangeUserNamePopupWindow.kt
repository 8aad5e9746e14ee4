/*
 * Centered nickname editor that opens the soft keyboard and moves up for it. The caller fills the
 * field with setOriginNickname once the content view exists. Confirm passes the field text to
 * onConfirm before closing.
 */
package com.lorlara.pxjs.module.mine.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText

import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow

class ChangeUserNamePopupWindow(context: Context, val onConfirm: (newNickname: String) -> Unit) :
        BasePopupWindow(context) {

    init {
        setPopupGravity(Gravity.CENTER)
        setAdjustInputMethod(true)
        setAutoShowInputMethod(true)
    }

    private var editText: EditText? = null

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_nickname)
    }

    override fun onViewCreated(contentView: View?) {
        editText = contentView?.findViewById(R.id.etMemberNickname)
        contentView?.findViewById<View>(R.id.tvUserNicknameCancel)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.tvUserNicknameConfirm)?.setOnClickListener {
            // A missing field or text becomes an empty string, so onConfirm always gets a non-null
            // value.
            val newNickname = editText?.text?.toString() ?: ""
            onConfirm(newNickname)
            dismiss()
        }
    }

    /**
     * Before onViewCreated, editText is null and these calls do nothing. Otherwise a
     * four-character name puts the cursor at index 4, at its end.
     */
    fun setOriginNickname(nickName: String) {
        editText?.setText(nickName)
        editText?.setSelection(nickName.length)
        editText?.requestFocus()
    }
}
