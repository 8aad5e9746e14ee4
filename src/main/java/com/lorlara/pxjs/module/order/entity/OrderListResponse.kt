/*
 * Wraps a page of orders; hasMore starts true, loadMore starts false.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class OrderListResponse(val data: MutableList<OrderListEntity> = mutableListOf()) : BaseResponse() {
    var hasMore: Boolean = true
    var loadMore: Boolean = false
}
