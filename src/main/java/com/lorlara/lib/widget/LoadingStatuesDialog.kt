/*
 * A popup that shows a status image with a message: a spinning loading icon, or a still success or
 * error icon. The image and text views are looked up once the layout is created. After that, each
 * show method swaps the image and text, starts or stops the shared endless rotation, and displays
 * the popup. Dismissing clears any running animation.
 */
package com.lorlara.lib.widget

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.lorlara.lib.R
import razerdp.basepopup.BasePopupWindow

class LoadingStatuesDialog(context: Context) : BasePopupWindow(context) {

    private var imageView: ImageView? = null
    private var textView: TextView? = null
    /**
     * Turns once around the image centre every 1.5 s and repeats endlessly (repeatCount -1), with
     * a linear interpolator so the speed stays even.
     */
    private val rotate = RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F,
        Animation.RELATIVE_TO_SELF, 0.5F).apply {
        interpolator = LinearInterpolator()
        duration = 1500
        repeatCount = -1
        fillAfter = false
    }

    /**
     * Outside touches and back presses do not close the popup, and it is not adjusted for the soft
     * keyboard.
     */
    init {
        setOutSideTouchable(false)
        setOutSideDismiss(false)
        setBackPressEnable(false)
        setAdjustInputMethod(false)
    }

    override fun onCreateContentView(): View =createPopupById(R.layout.dialog_progress)

     override fun onViewCreated(contentView: View?) {
         contentView?.apply {
             imageView = findViewById(R.id.ivStatus)
             textView = findViewById(R.id.tvStatus)
         }
     }

    private fun startRotate() {
        imageView?.run {
            setAnimation(rotate)
            startAnimation(rotate)
        }
    }

    private fun stopRotate() {
        imageView?.clearAnimation()
    }

    override fun onDismiss() {
        if (imageView?.animation != null) {
            imageView?.clearAnimation()
        }
        super.onDismiss()
    }

    /**
     * If onViewCreated has not yet run, the null-safe calls skip the image, text and rotation, and
     * only the popup is shown.
     */
    fun showLoading(content: String? = null) {
        imageView?.setImageResource(R.drawable.dialog_loading)
        textView?.text = content ?: context.resources.getString(R.string.loading)
        startRotate()
        showPopupWindow()
    }

    fun showSuccess(content: String) {
        stopRotate()
        textView?.text = content
        imageView?.setImageResource(R.drawable.dialog_success)
        showPopupWindow()
    }

    fun showError(content: String) {
        stopRotate()
        textView?.text = content
        imageView?.setImageResource(R.drawable.dialog_error)
        showPopupWindow()
    }
}
