/*
 * Reply to a cart quantity change, giving the cart entry's id and its new count.
 */
package com.lorlara.pxjs.module.cart.entity

import com.lorlara.lib.http.BaseResponse

class CartNumberChangeResponse : BaseResponse() {

    /**
     * cartId
     */
    var cartId: Long = 0

    /**
     * 更新之后的商品数量
     */
    var currentNumber: Int = 0

}
