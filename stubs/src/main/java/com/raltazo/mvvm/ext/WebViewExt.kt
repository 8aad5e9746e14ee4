// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.ext

import android.annotation.SuppressLint
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Sets the view up for payment pages: JavaScript and DOM storage on, mixed content allowed, and
 * http(s) navigation (form posts, redirects) kept inside the view. Other schemes, such as a
 * payment app's, are handed to the app that handles them.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.init() {
    settings.run {
        javaScriptEnabled = true
        domStorageEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        defaultTextEncodingName = "utf-8"
        mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
    }
    webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url
            if (url.scheme == "http" || url.scheme == "https") return false
            // No app for the scheme: the link is dropped rather than crashing the page.
            runCatching { view.context.startActivity(Intent(Intent.ACTION_VIEW, url)) }
            return true
        }
    }
}
