/*
 * Response whose data holds shipping detail entries, empty by default.
 */
package com.lorlara.lib.base

import com.lorlara.lib.http.BaseResponse

data class QueryShippingResponse(
    val data: List<ShippingDetailEntity> = arrayListOf()
) : BaseResponse()
