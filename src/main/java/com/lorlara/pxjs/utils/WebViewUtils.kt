/*
 * Helpers a detail screen calls in order: attach the WebView to a container, enable JavaScript and
 * DOM storage, register the image-tap bridge, load an HTML fragment wrapped in a full page, and
 * finally detach and destroy the WebView.
 */
package com.lorlara.pxjs.utils

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shared WebView set-up for the HTML detail blocks: attach, configure, load a body, report image taps, detach.
 */
object WebViewUtils {

    fun addWebView2Container(webView: WebView, container: ViewGroup) {
        // Full width, with height following the content, so the container grows with the page.
        container.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        webView.isVerticalScrollBarEnabled = false
    }

    fun init(webView: WebView) = initWebView(webView)

    @SuppressLint("JavascriptInterface")
    fun addImageClickListener(webView: WebView, listener: (String?) -> Unit) {
        // Page JavaScript reaches this object as window.imagelistener, and the script injected
        // below calls its openImage.
        webView.addJavascriptInterface(object : JavaScriptInterface {
            @android.webkit.JavascriptInterface
            override fun openImage(src: String) {
                // Bridge methods run on a WebView background thread, so the listener is posted to
                // the UI thread.
                webView.post { listener(src) }
            }
        }, "imagelistener")
        // Replaces any WebViewClient set earlier. The script runs each time a page finishes and
        // covers only the img tags present at that moment.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');" +
                        "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.imagelistener.openImage(this.src);}}})()")
            }
        }
    }

    fun loadFullScreenHtml(webView: WebView, html: String?) {
        // A null body becomes an empty page. The viewport and style fit images to the screen width
        // and remove the body margin.
        val page = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\">" +
                "<style>body{margin:0;padding:0}img{max-width:100%;height:auto;display:block}</style></head><body>" +
                (html ?: "") + "</body></html>"
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null)
    }

    fun removeWebView(webView: WebView, container: ViewGroup) {
        // The view is removed before destroy(), since a WebView should leave the view hierarchy
        // before it is destroyed; it cannot be used afterwards.
        container.removeView(webView)
        webView.destroy()
    }
}
