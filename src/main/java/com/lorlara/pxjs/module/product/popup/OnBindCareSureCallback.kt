/*
 * Receives BindBankWindow's out_trade_no and the entered verification code.
 */
package com.lorlara.pxjs.module.product.popup

interface OnBindCareSureCallback {
    fun onSureCallback(out_trade_no:String,mobile_verify_code:String)
}
