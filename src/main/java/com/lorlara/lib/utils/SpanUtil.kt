/*
 * Builds styled price strings: either a shrunken currency sign before a plain price, or a plain
 * prefix before an amount that is bold and 1.2 times larger.
 */
package com.lorlara.lib.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

object SpanUtil {
    fun setMoneySymbol(price: String, showDivider: Boolean = false): SpannedString {
        val builder = SpannableStringBuilder()
        val span = RelativeSizeSpan(0.7F)
        var start = builder.length
        builder.append("￥")
        var end = builder.length
        // The 70% size covers just the sign's one character; the price and the optional "/" stay
        // at normal size.
        builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(price)
        if (showDivider) {
            builder.append("/")
        }
        return SpannedString(builder)
    }

    fun setPrefixMoneyStr(prefix: String = "赚", money: String): SpannedString {
        val builder = SpannableStringBuilder()
        builder.append(prefix).append("￥")
        val span = RelativeSizeSpan(1.2F)
        var start = builder.length
        builder.append(money)
        val styleSpan = StyleSpan(Typeface.BOLD)
        var end = builder.length
        builder.setSpan(styleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Recomputing start gives the same index as before. With prefix "赚" and money "9.9" the
        // text is "赚￥9.9", so both spans run from 2 to 5, covering the amount only.
        start = end - money.length
        builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(builder)
    }

    fun setPrefixMoneyStr2(prefix: String = "赚", price: String): SpannedString {
        val builder = SpannableStringBuilder()
        builder.append(prefix)
        val span = RelativeSizeSpan(1.2F)
        var start = builder.length
        builder.append(price)
        val styleSpan = StyleSpan(Typeface.BOLD)
        var end = builder.length
        builder.setSpan(styleSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Works like setPrefixMoneyStr but without the currency sign, so the styled amount starts
        // right after the prefix.
        start = end - price.length
        builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(builder)
    }
}
