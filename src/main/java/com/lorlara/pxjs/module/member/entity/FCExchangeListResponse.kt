/*
 * Wraps a mutable FCExchangeListData list, empty by default, with hasMore starting true and
 * loadMore false.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class FCExchangeListResponse(
    var data: MutableList<FCExchangeListData> = mutableListOf()
) : BaseResponse() {
    var hasMore = true
    var loadMore = false
}
