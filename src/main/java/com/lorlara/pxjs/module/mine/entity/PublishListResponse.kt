/*
 * Wraps a BaseResponse around a mutable list of PublishEntity, empty by default.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse
import java.util.ArrayList

data class PublishListResponse(val data: MutableList<PublishEntity> = ArrayList<PublishEntity>()) : BaseResponse() {
    /**
     * Declared in the body, so data-class equals, copy and toString ignore both flags.
     */
    var loadMore = false
    var hasMore = true
}
