/*
 * One page of search products on the shared response base, with data defaulting to an empty list.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class SearchProductResponse(
    val data: MutableList<SearchProductEntity> = mutableListOf(),
) : BaseResponse() {
    /**
     * Body flags, so equals ignores them; hasMore starts out true.
     */
    var hasMore: Boolean = true
    var loadMore = false
}
