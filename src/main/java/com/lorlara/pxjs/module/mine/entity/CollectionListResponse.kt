/*
 * Carries a mutable page of collection entries with paging flags.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class CollectionListResponse(
    val data: MutableList<CollectionEntity> = mutableListOf(),
) : BaseResponse() {
    /**
     * Declared in the body, so equals and copy ignore these flags.
     */
    var loadMore = false
    var hasMore = true
}
