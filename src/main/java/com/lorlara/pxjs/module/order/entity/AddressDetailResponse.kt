/*
 * Response wrapper whose data holds one AddressDetailEntity, null when absent.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class AddressDetailResponse(
    val data: AddressDetailEntity? = null
) : BaseResponse()
