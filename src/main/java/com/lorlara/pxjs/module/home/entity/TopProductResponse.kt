/*
 * Carries a SellEntity list plus paging flags that equals and copy ignore.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class TopProductResponse(
        val data: List<SellEntity> = emptyList()
) : BaseResponse() {
    var loadMore = false
    var hasMore = true
}
