/*
 * Shows a centered confirmation popup that reuses a generic confirm layout, puts delete-search-key
 * strings into its title and hint views, and runs the caller's callback only when the confirm view
 * is tapped.
 */
package com.lorlara.pxjs.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.lorlara.pxjs.R
import razerdp.basepopup.BasePopupWindow

class ConfirmDeletePopupWindow(context: Context, private val onConfirm: () -> Unit) : BasePopupWindow(context) {
    init {
        setPopupGravity(Gravity.CENTER)
        // Outside taps do not close it, so the user has to choose cancel or confirm.
        setOutSideDismiss(false)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_receive_confirm)
    }

    override fun onViewCreated(contentView: View?) {
        contentView?.run {
            findViewById<TextView>(com.raltazo.mvvm.R.id.tvTitle).text =
                this@ConfirmDeletePopupWindow.context.getString(R.string.confirm_delete_search_key)
            findViewById<TextView>(R.id.etMemberNickname).text =
                this@ConfirmDeletePopupWindow.context.getString(R.string.confirm_delete_search_key_hint)
            // Cancel only closes the popup and never calls onConfirm.
            findViewById<View>(R.id.tvUserNicknameCancel).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tvUserNicknameConfirm).setOnClickListener {
                // Dismiss runs before the callback, so the popup is already closing when onConfirm
                // starts.
                dismiss()
                onConfirm()
            }
        }
    }
}
