/*
 * A page of coupons on a BaseResponse; hasMore and loadMore sit outside data-class equality.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class CouponCenterResponse(val data: MutableList<CouponEntity> = mutableListOf()) :
    BaseResponse() {
    var hasMore: Boolean = true
    var loadMore: Boolean = false
}
