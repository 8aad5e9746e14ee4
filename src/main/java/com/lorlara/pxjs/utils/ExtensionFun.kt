/*
 * Animates a ProgressBar's progress from 0 up to the target over the given number of milliseconds.
 */
package com.lorlara.pxjs.utils

import android.animation.ObjectAnimator
import android.widget.ProgressBar

/**
 * 动画
 */
fun ProgressBar.animate(progress: Int, duration: Long) {
    val animation = ObjectAnimator.ofInt(this, "progress", 0, progress)
    animation.duration = duration
    animation.start()
}
