/*
 * Wraps a list of delivery options in the shared BaseResponse envelope.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class DeliveryResponse(
    val data: List<DeliveryEntity> = ArrayList()
) : BaseResponse() {
}
