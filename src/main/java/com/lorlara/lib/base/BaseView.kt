package com.lorlara.lib.base

interface BaseView {
    
    /**
     * A null content shows the loading dialog without text.
     */
    fun showLoadingView(content: String? = null)
    
    fun hideLoadingView()
    
    fun toast(content: String)
    
    fun requestPermission(permission: String, onGrant: () -> Unit, onDeny: () -> Unit)
}
