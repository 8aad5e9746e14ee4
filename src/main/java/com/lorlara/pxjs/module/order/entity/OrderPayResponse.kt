/*
 * Wraps one payment entity as the data of a base response.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class OrderPayResponse(
    val data: OrderPayEntity
) : BaseResponse()
