/*
 * Pairs the shared response base with a nullable refunded goods line.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class RefundGoodsResponse(
    val data: RefundGoodsEntity? = null
) : BaseResponse()
