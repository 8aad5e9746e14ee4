/*
 * Extends BaseResponse with a data list of CategoryTopEntity, defaulting to empty.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class CategoryAllResponse(val data: List<CategoryTopEntity> = ArrayList()) : BaseResponse()
