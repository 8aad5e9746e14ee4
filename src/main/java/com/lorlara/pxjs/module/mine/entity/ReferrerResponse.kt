/*
 * Wraps a BaseResponse around a single ReferrerEntity that may be null.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class ReferrerResponse(val data: ReferrerEntity? = null) : BaseResponse() {
}
