/*
 * Response wrapper carrying OrderAddressEntity items, an empty list by default.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class AddressListResponse(
    val data: MutableList<OrderAddressEntity> = mutableListOf()
) : BaseResponse()
