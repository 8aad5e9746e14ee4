/*
 * BaseResponse subclass whose nullable data field carries one GuideDetailEntity.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class GuideDetailResponse(
    val data: GuideDetailEntity? = null
) : BaseResponse()
