/*
 * Generic response wrapper whose data field carries a payload of type T.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class BaseEntry<T>(
    var data: T
) : BaseResponse()
