/*
 * Wraps a GroupList in the shared base response, adding paging flags.
 */
package com.lorlara.pxjs.module.group.entity

import com.lorlara.lib.http.BaseResponse

data class GroupListResponse(val data: GroupList) : BaseResponse() {
    var hasMore = true
    var loadMore = false
}
