/*
 * Wraps a nullable VersionEntity payload alongside BaseResponse's shared fields.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class VersionResponse(val data: VersionEntity? = null) : BaseResponse()
