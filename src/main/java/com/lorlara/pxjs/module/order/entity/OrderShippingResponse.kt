/*
 * Wraps shipping data in a BaseResponse; data stays null when absent.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class OrderShippingResponse(val data: OrderShippingEntity? = null) :
    BaseResponse()
