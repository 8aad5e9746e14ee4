/*
 * Wraps an optional UserBindEntity payload in the shared BaseResponse envelope.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class UserBindResponse(
        val data: UserBindEntity? = null
) : BaseResponse()
