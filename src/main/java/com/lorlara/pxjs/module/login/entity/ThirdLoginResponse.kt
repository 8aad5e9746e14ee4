/*
 * Response for third-party login; its data is nullable and defaults to null.
 */
package com.lorlara.pxjs.module.login.entity

import com.lorlara.lib.http.BaseResponse

data class ThirdLoginResponse(val data: ThirdLoginEntity? = null): BaseResponse()
