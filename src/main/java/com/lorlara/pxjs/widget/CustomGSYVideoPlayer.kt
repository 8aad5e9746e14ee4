/*
 * A video player that keeps the normal player's behaviour but hides the bottom progress bar once
 * base initialisation has run.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer

class CustomGSYVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NormalGSYVideoPlayer(context, attrs) {
    override fun init(context: Context) {
        super.init(context)
        mBottomProgressBar.visibility = View.INVISIBLE
    }
}
