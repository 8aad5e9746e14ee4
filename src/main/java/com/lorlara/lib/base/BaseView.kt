package com.lorlara.lib.base

import com.lorlara.lib.http.HttpResponseStatus

interface BaseView {
    
    /**
     * A null content shows the loading dialog without text.
     */
    fun showLoadingView(content: String? = null)
    
    fun hideLoadingView()
    
    fun toast(content: String)
    
    fun requestPermission(permission: String, onGrant: () -> Unit, onDeny: () -> Unit)

    /**
     * Loading dialog while a request runs; on failure its message is shown, and with showSuccessTip
     * the success message too.
     */
    fun handlerResponseStatus(status: HttpResponseStatus.Status, tip: String?, showSuccessTip: Boolean = false) {
        if (status == HttpResponseStatus.Status.START) showLoadingView() else hideLoadingView()
        if (!tip.isNullOrEmpty() && (status == HttpResponseStatus.Status.FAILURE ||
                    (showSuccessTip && status == HttpResponseStatus.Status.SUCCESS))) toast(tip)
    }
}
