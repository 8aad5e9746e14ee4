/*
 * BaseResponse whose data payload is a RefundDetailEntity, null when absent.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class RefundDetailResponse(val data: RefundDetailEntity? = null) : BaseResponse()
