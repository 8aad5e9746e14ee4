/*
 * Shows a bottom-anchored gender chooser that slides in from below and slides back down when
 * closed. Tapping tvMan calls onSelected(true) and tapping tvWomen calls onSelected(false), and
 * either tap then dismisses. tvConfirm only dismisses and gives no selection.
 */
package com.lorlara.pxjs.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import com.lorlara.pxjs.R
import razerdp.basepopup.BasePopupWindow

class SelectedGenderDialog(context: Context, val onSelected: (man: Boolean) -> Unit) : BasePopupWindow(context) {
    init {
        setPopupGravity(Gravity.BOTTOM)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_merchant_gender)
    }

    override fun onCreateShowAnimation(width: Int, height: Int): Animation {
        // Moves from offset 1 to 0 over 300 ms, sliding the popup up into place.
        return getTranslateVerticalAnimation(
            1f, 0f, 300
        )
    }

    /**
     * 关闭动画
     */
    override fun onCreateDismissAnimation(): Animation {
        // The reverse of the show animation: from 0 to 1 over the same 300 ms.
        return getTranslateVerticalAnimation(
            0f, 1f, 300
        )
    }

    override fun onViewCreated(contentView: View?) {
        contentView?.findViewById<View?>(R.id.tvMan)?.setOnClickListener {
            // The callback runs before dismiss, the reverse of the order used in the delete
            // confirmation popup.
            onSelected(true)
            dismiss()
        }
        contentView?.findViewById<View?>(R.id.tvWomen)?.setOnClickListener {
            onSelected(false)
            dismiss()
        }
        // Closes without calling onSelected, so the caller's value stays as it was.
        contentView?.findViewById<View?>(R.id.tvConfirm)?.setOnClickListener {
            dismiss()
        }
    }

}
