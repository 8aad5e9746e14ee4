/*
 * Wraps the home page payload as the data field of a BaseResponse.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class HomeResponse(
    val data: HomeEntity
) : BaseResponse()
