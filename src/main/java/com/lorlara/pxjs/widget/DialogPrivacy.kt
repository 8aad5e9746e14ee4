/*
 * A dialog that loads a remote page into a WebView, with confirm and cancel buttons. init wires
 * the buttons, configures the WebView through setWebView and only then starts loading, so the
 * settings are in place before the first request. Confirm forwards the view to
 * onDialogClickListener without dismissing, and cancel dismisses.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.lorlara.pxjs.R
import com.raltazo.mvvm.widget.BaseDialog
import kotlinx.android.synthetic.main.dialog_web.*

class DialogPrivacy(mContext: Context) : BaseDialog(mContext) {
    override fun init() {
        tv_sure.setOnClickListener {
            onDialogClickListener?.onDialogClickListener(it)
        }

        tv_cancel.setOnClickListener {
            dismiss()
        }

        setWebView(webview)
        webview.loadUrl("https://privacy-host.example/api/article/privacy")

    }

    var onDialogClickListener: OnDialogClickListener? = null

    fun setDialogClickListener(dialogClickListener: OnDialogClickListener) {
        this.onDialogClickListener = dialogClickListener
    }

    // The settings are applied to the WebView passed in. JavaScript is enabled, pages fit the
    // screen width, zoom works by gesture without on-screen controls, and the cache is bypassed so
    // each load goes to the network.
    fun setWebView(webView: WebView) {
        with(webView.settings) {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            displayZoomControls = false
            javaScriptCanOpenWindowsAutomatically=true
            allowFileAccess=true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Mixed content
                setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
            }

        }

    }

    interface OnDialogClickListener {
        fun onDialogClickListener(v: View)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_web
    }
}
