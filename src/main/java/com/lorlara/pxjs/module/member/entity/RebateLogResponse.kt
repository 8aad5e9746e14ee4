/*
 * Wraps a list of rebate log records with paging flags on a BaseResponse.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class RebateLogResponse(
    val data: List<RebateLogEntity> = arrayListOf()
) : BaseResponse() {
    var hasMore = true
    var loadMore = false
}
