/*
 * Hosts a web page in a WebView built from the application context, attached to the layout's
 * container and removed again in onDestroy. initUI sets up the view, exposes a JSAndroid object to
 * page scripts under the name "Android", and installs the view and chrome clients. initData then
 * loads the page. A file chooser opened by the page goes through CustomServiceChromeClient, which
 * stores the page's callback in callback and starts the picker with requestCodeTake.
 * onActivityResult answers that callback and clears it.
 */
package com.lorlara.pxjs.module.customservice

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.lorlara.lib.base.BaseActivity
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.WebViewUtils
import com.zhihu.matisse.Matisse

class CustomServiceActivity : BaseActivity() {

    /**
     * The one lazily built instance is shared by initUI, initData and onDestroy.
     */
    private val webView by lazy { WebView(applicationContext) }

    val requestCodeTake = 10010
    /**
     * Holds the page's pending file callback from the start of the picker until its result
     * arrives. It is reset to null after each answer, so one chooser request is answered only
     * once.
     */
    var callback: ValueCallback<Array<Uri>>? = null

    override fun getLayoutResId(): Int = R.layout.activity_custom_service

    override fun initUI() {
        WebViewUtils.addWebView2Container(
            webView,
            findViewById<FrameLayout>(R.id.container)
        )
        webView.settings.apply {
            javaScriptEnabled = true //允许JS代码
            blockNetworkImage = false //显示网路图片
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //同时允许HTTP和HTTPS
            domStorageEnabled = true // 开启本地DOM存储
            useWideViewPort = true // 此设置将图片调整到适合webView的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            setSupportZoom(false)
            builtInZoomControls = false     //设置是否出现缩放工具
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_NO_CACHE //不缓存
            allowFileAccess = true // 设置可以访问文件
            javaScriptCanOpenWindowsAutomatically = false //不允许通过JS自动打开新窗口
            loadsImagesAutomatically = true   //支持自动加载图片
            defaultTextEncodingName = "UTF-8" //设置编码格式
        }

        webView.addJavascriptInterface(
            JSAndroid(this),
            "Android"
        ) //添加网页可调用的原生方法
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The view is shown again whenever a page starts, so an earlier failure does not
                // leave it hidden.
                webView.visibility = View.VISIBLE
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only a failed main-frame load hides the page; failed sub-resources leave it
                // visible.
                if (request?.isForMainFrame == true) webView.visibility = View.GONE
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any SSL error cancels the request instead of going on with it.
                handler?.cancel()
            }
        }
        webView.webChromeClient = CustomServiceChromeClient(this)
    }

    override fun initData() {
        // The address comes from the "app.chatUrl" system property; the fixed address is used only
        // when that property is unset.
        webView.loadUrl(System.getProperty("app.chatUrl") ?: "https://tb.53kf.com/code/client/YOUR_53KF_CLIENT_ID/1")
    }


    /**
     * Only an OK result for the picker request with at least one picked item is delivered;
     * otherwise the callback receives null, so the page can open the chooser again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeTake) {
                val result = Matisse.obtainResult(data)
                callback?.let {
                    if (result != null && result.size > 0) {
                        callback?.onReceiveValue(result.toTypedArray())
                        callback = null
                    }
                }
            }
        }
        // This block also runs after a successful delivery, but callback is already null then, so
        // nothing is sent twice. For a cancelled pick (resultCode not OK), this is where the page
        // receives null.
        if (requestCode == requestCodeTake) {
            callback?.onReceiveValue(null)
            callback = null
        }
    }

    override fun setImmerse(): Boolean {
        return false
    }

    override fun onDestroy() {
        // The view is detached and released before the activity itself is torn down.
        WebViewUtils.removeWebView(webView, findViewById<FrameLayout>(R.id.container))
        super.onDestroy()
    }
}
