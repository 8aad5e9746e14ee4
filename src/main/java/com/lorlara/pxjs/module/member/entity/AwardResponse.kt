/*
 * Wraps a mutable AwardData list, empty by default, with hasMore starting true and loadMore false.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class AwardResponse(
    var data: MutableList<AwardData> = mutableListOf()
) : BaseResponse() {
    var hasMore = true
    var loadMore = false
}
