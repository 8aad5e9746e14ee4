/*
 * Carries one page of ranked products along with two paging flags.
 */
package com.lorlara.pxjs.module.product.entity

import com.lorlara.lib.http.BaseResponse

data class RankProductResponse(
    val data: MutableList<RankProductEntity> = arrayListOf()
) : BaseResponse() {
    /**
     * Declared in the body, so equals and copy leave it out.
     */
    var loadMore: Boolean = false
    var hasMore: Boolean = true
}
