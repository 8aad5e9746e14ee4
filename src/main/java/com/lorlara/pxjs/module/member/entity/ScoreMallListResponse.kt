/*
 * Item list response, empty by default, with two Boolean body properties outside the constructor.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class ScoreMallListResponse(
        var data: List<ScoreMallListData> = ArrayList()

) : BaseResponse() {
    var hasMore: Boolean = true
    var loadMore: Boolean = false

}
