/*
 * Wraps a CouponListEntity list; its two paging flags are body properties, so equals, hashCode and
 * copy ignore them.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class CouponListResponse(val data: MutableList<CouponListEntity> = mutableListOf()) : BaseResponse() {

    var loadMore: Boolean = false

    var hasMore: Boolean = true
}
