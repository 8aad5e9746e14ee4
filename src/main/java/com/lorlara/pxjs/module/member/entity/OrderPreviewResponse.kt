/*
 * Wraps an order preview in a BaseResponse, defaulting to an empty preview rather than null.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class OrderPreviewResponse(var data: OrderPreviewData = OrderPreviewData()): BaseResponse()
