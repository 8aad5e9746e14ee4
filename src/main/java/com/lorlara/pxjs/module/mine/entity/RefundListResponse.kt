/*
 * Wraps a BaseResponse around a mutable list of RefundListEntity, empty by default.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse
import java.util.ArrayList

data class RefundListResponse(val data: MutableList<RefundListEntity> = ArrayList<RefundListEntity>()) : BaseResponse() {
    /**
     * Declared in the body, so data-class equals, copy and toString leave both flags out.
     */
    var loadMore = false
    var hasMore = true
}
