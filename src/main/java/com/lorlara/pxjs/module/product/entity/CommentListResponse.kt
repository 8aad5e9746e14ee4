/*
 * Adds a comment list to BaseResponse, and because hasMore and loadMore are declared in the body,
 * equals, copy and toString ignore them.
 */
package com.lorlara.pxjs.module.product.entity

import com.lorlara.lib.http.BaseResponse

data class CommentListResponse(val data: MutableList<CommentListEntity> = arrayListOf()):BaseResponse(){
    var hasMore = true
    var loadMore = false
}
