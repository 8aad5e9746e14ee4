/*
 * Small Android helpers: short toasts, a WebView setup, clipboard copy and paste for a Context,
 * and money-style formatting of numeric strings.
 */
@file:JvmName("ExtentionFunKt")

package com.lorlara.lib.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

fun toast(@StringRes msg: Int) {
    ToastUtils.showShort(msg)
}

fun toast(msg: String) {
    ToastUtils.showShort(msg)
}

fun WebView.init() {
    // Enables JavaScript, DOM storage and geolocation, fits pages to the view width and turns zoom
    // off.
    overScrollMode = View.OVER_SCROLL_NEVER
    settings.run {
        domStorageEnabled = true
        setGeolocationEnabled(true)
        loadWithOverviewMode = true
        javaScriptEnabled = true
        setSupportZoom(false)
        displayZoomControls = false
        // HTTPS pages may not load HTTP resources.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }

}

/**
 * 复制到剪切板
 */
fun Context.clipData(text: CharSequence) {
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip is labelled with the app's package name, and a fixed confirmation toast follows.
    val clipData = ClipData.newPlainText(packageName, text)
    clipboardManager.setPrimaryClip(clipData)
    toast("已复制到剪贴板")
}

/**
 * 获取剪贴板内容
 */
fun Context.pasteData(): String {
    var res = ""
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val primaryClip = clipboard.primaryClip
    if (primaryClip != null) {
        // Only the first clip item is read; a missing clip or missing text gives an empty string.
        val item = primaryClip.getItemAt(0)
        res = item?.text?.toString() ?: ""
    }

    return res.trim()
}

fun String.currency(
    format: NumberFormat = NumberFormat.getNumberInstance(Locale.CHINA).apply {
        roundingMode = RoundingMode.HALF_UP
        minimumFractionDigits = 2
    }
): String {
    // Text that isn't a number formats as 0.00. For example, "1234.5" gives "1,234.50" with the
    // default format, which is built anew on each call.
    return format.format(this.toDoubleOrNull() ?: 0.0)
}
