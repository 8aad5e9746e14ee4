/*
 * Notified with a selected SpecPriceEntity, which may be null.
 */
package com.lorlara.pxjs.module.product.popup

import com.lorlara.pxjs.module.product.entity.SpecPriceEntity

interface OnSpecChangeCallback {
    fun onSpecChange(selectSpec: SpecPriceEntity?)
}
