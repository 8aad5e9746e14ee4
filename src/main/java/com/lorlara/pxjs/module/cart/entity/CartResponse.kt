/*
 * Response wrapper whose data holds the cart, or null when absent.
 */
package com.lorlara.pxjs.module.cart.entity

import com.lorlara.lib.http.BaseResponse

data class CartResponse(
    val data: CartEntity? = null
) : BaseResponse()
