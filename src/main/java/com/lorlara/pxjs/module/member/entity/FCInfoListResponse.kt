/*
 * Wraps a mutable FCInfoListData list, empty by default, with hasMore starting true and loadMore
 * false.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class FCInfoListResponse(
    var data: MutableList<FCInfoListData> = mutableListOf()
) : BaseResponse() {
    var hasMore = true
    var loadMore = false
}
