/*
 * Receives the non-empty code entered in BankPayWindow's etCode field.
 */
package com.lorlara.pxjs.module.product.popup

interface OnPaySureCallback {
    fun onSureCallback(mobile_verify_code:String)
}
