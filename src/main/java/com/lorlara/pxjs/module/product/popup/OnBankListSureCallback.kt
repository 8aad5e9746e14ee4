/*
 * Receives the id of the entry chosen in BankListWindow.
 */
package com.lorlara.pxjs.module.product.popup

interface OnBankListSureCallback {
    fun onSureCallback(bank_id:String)
}
