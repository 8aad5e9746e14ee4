/*
 * Receives AddBankWindow's four non-empty field values, in form order.
 */
package com.lorlara.pxjs.module.product.popup

interface OnSureCallback {
    fun onSureCallback(buyer_name:String,buyer_card_number:String,buyer_mobile:String,pyerIDNo:String)
}
