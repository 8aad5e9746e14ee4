/*
 * Wraps a ShareInfoEntity as the data of a BaseResponse; data is null when absent.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class ShareInfoResponse(val data: ShareInfoEntity? = null) : BaseResponse()
