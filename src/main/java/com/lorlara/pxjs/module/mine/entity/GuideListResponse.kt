/*
 * Base response holding a mutable list of guide items, empty by default.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class GuideListResponse(
    val data: MutableList<GuideListEntity> = mutableListOf()
) : BaseResponse()
