/*
 * A dialog on the same progress layout that shows a spinning loading icon with a message and
 * offers a close view. init looks up the views and wires the close view. showLoading shows the
 * dialog before filling its views, and dismiss stops any running rotation first.
 */
package com.lorlara.lib.widget

import android.content.Context
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.raltazo.mvvm.ext.setSingleClickListener
import com.raltazo.mvvm.widget.BaseDialog
import com.lorlara.lib.R

class PayStatuesDialog(context: Context) : BaseDialog(context) {

    private var imageView: ImageView? = null
    private var textView: TextView? = null
    private var tvClose: TextView? = null
    private val rotate = RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F,
        Animation.RELATIVE_TO_SELF, 0.5F).apply {
        interpolator = LinearInterpolator()
        duration = 1500
        repeatCount = -1
        fillAfter = false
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

    override fun dismiss() {
        if (imageView?.animation != null) {
            imageView?.clearAnimation()
        }
        super.dismiss()
    }

    fun showLoading(content: String? = null) {
        // show() runs before the image and text are set; until init has found the views, the
        // null-safe calls skip them.
        show()
        imageView?.setImageResource(R.drawable.dialog_loading)
        textView?.text = content ?: context.resources.getString(R.string.loading)
        startRotate()
    }

    override fun getLayout(): Int = R.layout.dialog_progress

    override fun init() {
        // Outside touches do not cancel the dialog. The close view dismisses it, which also clears
        // the rotation.
        setCanceledOnTouchOutside(false)
        imageView = findViewById(R.id.ivStatus)
        textView = findViewById(R.id.tvStatus)
        tvClose = findViewById(R.id.tvClose)

        tvClose?.setSingleClickListener(time = 1000L) {
            dismiss()
        }
    }
}
