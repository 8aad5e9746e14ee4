/*
 * Wraps the order detail payload in a BaseResponse; data stays null when absent.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class OrderSubmitDetailResponse(val data: OrderSubmitDetailEntity? = null) : BaseResponse()
