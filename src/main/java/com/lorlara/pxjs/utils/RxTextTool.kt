/*
 * Chained span builder. getBuilder starts with a text, append adds pieces, each style call spans
 * only the newest piece, and into() sets the result on a TextView.
 */
package com.lorlara.pxjs.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView

/**
 * Builds styled text piece by piece: each setX styles the piece appended last.
 */
object RxTextTool {

    fun getBuilder(text: CharSequence): Builder = Builder().append(text)

    class Builder {
        private val builder = SpannableStringBuilder()
        // Start index of the newest piece; each append moves it to the previous end.
        private var start = 0

        fun append(text: Any?): Builder {
            start = builder.length
            // A null value appends nothing, so a following style call covers an empty range.
            builder.append(text?.toString() ?: "")
            return this
        }

        fun setProportion(proportion: Float): Builder = span(RelativeSizeSpan(proportion))

        fun setForegroundColor(color: Int): Builder = span(ForegroundColorSpan(color))

        private fun span(what: Any): Builder {
            // Exclusive ends keep later appends out of the span. For example,
            // getBuilder("¥").append("99").setProportion(1.5f) enlarges only the two digits at
            // indexes 1 to 3.
            builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        fun into(textView: TextView?) {
            textView?.text = builder
        }
    }
}
