/*
 * Puts a non-null trade configuration payload under the shared response base.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class TradeConfigEntity(
    val data: TradeConfigEntityEntity
) : BaseResponse()
