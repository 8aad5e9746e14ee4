package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity

/**
 * <p>描述：默认地址/p>
 */
data class DefaultAddressResponse(
    var data: OrderAddressEntity? = null
) : BaseResponse()
