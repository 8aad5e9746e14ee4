/*
 * Wraps VisitLogEntity items; flags declared in the body stay out of equals and copy.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class VisitLogResponse(val data: MutableList<VisitLogEntity> = mutableListOf()) : BaseResponse() {
    var loadMore = false
    var hasMore = true
}
