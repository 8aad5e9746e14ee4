/*
 * Receives the AddressDetailEntity built when AddressPopupWindow confirms.
 */
package com.lorlara.pxjs.module.product.popup

import com.lorlara.pxjs.module.order.entity.AddressDetailEntity

interface OnAddressSureCallback {
    fun onAddressSureCallback(selectSpec: AddressDetailEntity)
}
