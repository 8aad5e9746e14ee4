/*
 * Wraps a page of associated products, with flags for more pages and load-more mode.
 */
package com.lorlara.pxjs.module.find.entity

import com.lorlara.lib.http.BaseResponse

/**
 * 发现Tab -> 选择关联商品实体
 */
data class AssociateProductResponse(
    val data: MutableList<AssociateProductEntity> = mutableListOf()
) : BaseResponse() {
    var hasMore = true
    var isLoadMore = true
}
