/*
 * Wraps the placed-order result in a BaseResponse; data stays null when absent.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class OrderSubmitResponse(val data: OrderSubmitEntity? = null) : BaseResponse()
