/*
 * A bottom popup with a text field for writing a comment. The send button passes the text to
 * commit, or shows a toast if the field is empty. Showing the popup opens the soft keyboard.
 * Dismissing it closes the keyboard first and only really dismisses 200 ms later. doOnDismiss then
 * runs through the dismiss listener. setContent and getContent use the same field, which is set
 * only in onViewCreated.
 */
package com.lorlara.pxjs.module.find.popup

import android.content.Context
import android.view.Gravity
import android.view.View

import com.lorlara.lib.utils.ToastUtil
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.pxjs.R

import razerdp.basepopup.BasePopupWindow
import razerdp.util.KeyboardUtils

class FindCommentInputPopupWindow(
    context: Context,
    val commit: (String) -> Unit,
    val doOnDismiss: () -> Unit
) : BasePopupWindow(context) {
    private var editText: ClearEditText? = null

    init {
        setPopupGravity(Gravity.BOTTOM)
        setAdjustInputMethod(true)
        setOutSideDismiss(true)
        setBackgroundColor(0x11000000)
        setAdjustInputMode(589824)
        setOutSideTouchable(false)
        onDismissListener = object : OnDismissListener() {
            override fun onDismiss() {
                doOnDismiss.invoke()
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_find_input)
    }

    override fun onViewCreated(contentView: View?) {
        editText = contentView?.findViewById(R.id.edFindComment)
        contentView?.findViewById<View>(R.id.ivFindCommit)?.setOnClickListener {
            // On empty text the popup stays open and commit is not called.
            if (editText == null || editText?.text.isNullOrEmpty()) {
                ToastUtil.show(context.resources.getString(R.string.empty_content))
            } else {
                commit.invoke(editText?.text?.toString() ?: "")
            }
        }
    }

    override fun showPopupWindow() {
        super.showPopupWindow()
        KeyboardUtils.open(context)
    }

    override fun dismiss() {
        // Hide the keyboard first and dismiss once it has had time to close
        KeyboardUtils.close(editText)
        editText?.postDelayed(object : Runnable {
            override fun run() {
                // The super@ call skips this override, so the delayed task dismisses once instead
                // of scheduling another delay.
                super@FindCommentInputPopupWindow.dismiss()
            }
        }, 200L)
    }

    fun setContent(content: String) {
        editText?.setText(content)
        // This puts the cursor after the restored text.
        editText?.setSelection(content.length)
    }

    fun getContent(): String {
        return editText?.text?.toString() ?: ""
    }
}
