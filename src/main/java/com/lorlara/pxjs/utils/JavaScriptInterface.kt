/*
 * Contract for a WebView JavaScript bridge that hands an image source to native code.
 */
package com.lorlara.pxjs.utils

import android.webkit.JavascriptInterface

interface JavaScriptInterface {
    @JavascriptInterface
    fun openImage(src: String)
}
