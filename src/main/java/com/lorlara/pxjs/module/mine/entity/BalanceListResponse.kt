/*
 * Carries a mutable page of balance records with paging flags.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class BalanceListResponse(val data: MutableList<BalanceListEntity> = mutableListOf()) :
    BaseResponse() {
    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore these flags.
     */
    var loadMore = false
    var hasMore = true
}
