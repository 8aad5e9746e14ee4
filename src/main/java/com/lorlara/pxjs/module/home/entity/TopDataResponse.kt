/*
 * Wraps a nullable TopDataEntity payload alongside BaseResponse's shared fields.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class TopDataResponse(
        val data: TopDataEntity? = null
) : BaseResponse()
