/*
 * Adds a list of invite entries to BaseResponse, plus paging flags that start as hasMore true and
 * loadMore false.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class InviteResponse(val data:MutableList<InviteEntity> = mutableListOf()):BaseResponse() {
     var hasMore = true
     var loadMore = false
}
