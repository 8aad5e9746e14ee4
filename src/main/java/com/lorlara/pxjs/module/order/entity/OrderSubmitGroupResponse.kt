/*
 * Wraps the group order payload in a BaseResponse; data stays null when absent.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class OrderSubmitGroupResponse(val data: OrderSubmitGroupEntity? = null): BaseResponse()
