/*
 * Wraps an optional ApplyEntity as data on top of BaseResponse.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class ApplyResponse(
    val data: ApplyEntity? = null
): BaseResponse()
