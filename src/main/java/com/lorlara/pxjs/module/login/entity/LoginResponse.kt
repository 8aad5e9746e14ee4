/*
 * Response whose non-null data field carries a LoginEntity payload.
 */
package com.lorlara.pxjs.module.login.entity

import com.lorlara.lib.http.BaseResponse

data class LoginResponse(val data: LoginEntity): BaseResponse()
