package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

/**
 * Defaults to an empty mutable list so callers can append pages without null checks.
 */
data class MemberOrderResponse(
    val data: MutableList<MemberOrderEntity> = mutableListOf()
) : BaseResponse() {
    // Paging state, not part of equals/hashCode
    var loadMore = false
    /**
     * Starts true so the first page request is allowed before any result arrives.
     */
    var hasMore = true
}
