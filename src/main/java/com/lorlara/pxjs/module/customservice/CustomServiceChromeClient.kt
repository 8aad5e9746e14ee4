package com.lorlara.pxjs.module.customservice

import android.Manifest
import android.net.Uri
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.lorlara.pxjs.utils.MatisseUtils

class CustomServiceChromeClient(private val activity: CustomServiceActivity) :
    WebChromeClient() {
    /**
     * Returning true tells the view the chooser is handled here; the callback is stored only if
     * the permissions are granted, and a null result is sent back on denial.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        activity.requestPermissions(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            onGrant = {
                activity.callback = filePathCallback
                MatisseUtils.selectPicture(activity, activity.requestCodeTake)
            },
            onDeny = { filePathCallback?.onReceiveValue(null) }
        )
        return true
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // Alerts are dismissed at once and true suppresses the default dialog, so page alerts are
        // never shown.
        result?.cancel()
        return true
    }
}
