/*
 * Generic response wrapper that pairs a typed data payload with the fields BaseResponse carries.
 */
package com.lorlara.pxjs.module.login.entity

import com.lorlara.lib.http.BaseResponse

data class HttpResult<T>(val data: T): BaseResponse()
