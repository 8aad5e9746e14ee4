/*
 * Adds a nullable OrderDetailEntity payload, null by default, to BaseResponse.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class OrderDetailResponse(
    val data: OrderDetailEntity? = null
) : BaseResponse()
