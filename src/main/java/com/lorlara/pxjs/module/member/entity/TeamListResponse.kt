/*
 * Wraps team member rows in BaseResponse; the list starts empty and mutable, and hasMore starts
 * true.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class TeamListResponse(
    val data: MutableList<TeamListEntity> = mutableListOf()
) : BaseResponse() {
    //是否是加载更多
    var loadMore: Boolean = false
    var hasMore: Boolean = true
}
