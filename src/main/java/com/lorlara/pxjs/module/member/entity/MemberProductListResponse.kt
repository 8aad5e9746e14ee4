/*
 * Wraps one page of member list products in a BaseResponse, along with loadMore and hasMore paging
 * flags.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class MemberProductListResponse(val data: MutableList<MemberListProductEntity> = mutableListOf()) : BaseResponse() {

    var loadMore = false
    var hasMore = true
}
