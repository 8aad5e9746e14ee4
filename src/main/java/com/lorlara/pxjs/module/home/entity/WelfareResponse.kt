/*
 * Wraps a nullable WelfareEntity payload alongside BaseResponse's shared fields.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class WelfareResponse(val data: WelfareEntity? = null) : BaseResponse()
