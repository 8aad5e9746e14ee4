/*
 * Response wrapper whose data holds an optional mall category payload.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class MallCategoryResponse(val data: MallCategoryEntity? = null) : BaseResponse()
