/*
 * Share sheet that holds a list of image files and passes them to onShareCircle when its circle
 * button is tapped. setData stores the list beforehand, and taps outside the sheet do not close
 * it.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.lorlara.pxjs.R
import java.io.File
import razerdp.basepopup.BasePopupWindow

/**
 * description : 分享弹出层
 *
 */
class SharePopupWindow(
    context: Context,
    val onShareCircle: (images: List<File>?) -> Unit
) : BasePopupWindow(context) {

    init {
        setOutSideDismiss(false)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_share)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1F, 0F, 300)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0F, 1f, 300)
    private var images: List<File>? = null

    override fun onViewCreated(contentView: View?) {
        contentView?.run {
            // This tap does not dismiss the sheet, so closing is left to the callback's owner.
            // images is null if setData was never called.
            findViewById<View>(R.id.tvShareCircle).setOnClickListener {
                onShareCircle(images)
            }
            findViewById<View>(R.id.tvShareCancel).setOnClickListener {
                dismiss()
            }
        }
    }

    fun setData(list: List<File>) {
        images = list
    }
}
