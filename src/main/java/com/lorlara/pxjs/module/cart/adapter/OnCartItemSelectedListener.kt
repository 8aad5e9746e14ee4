/*
 * Callbacks from CartProductProvider for selection, product taps, deletions and quantity changes,
 * keyed by row position.
 */
package com.lorlara.pxjs.module.cart.adapter

import com.lorlara.pxjs.module.cart.entity.CartProductEntity

interface OnCartItemSelectedListener {
    fun changed()
    fun itemClick(uiPosition: Int, product: CartProductEntity)
    fun itemDelete(uiPosition: Int)
    fun numberChange(uiPosition: Int, type: Int, originNumber: Int, maxCount: Int)
}
