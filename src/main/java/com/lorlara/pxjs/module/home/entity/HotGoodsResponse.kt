/*
 * Wraps a list of hot goods, with loadMore and hasMore flags kept in the class body.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class HotGoodsResponse(
    val data: MutableList<HotGoodEntity> = mutableListOf()
) : BaseResponse() {
    var loadMore: Boolean = false

    var hasMore: Boolean = true
}
