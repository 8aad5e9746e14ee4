package com.lorlara.pxjs.module.find.entity

import com.lorlara.lib.http.BaseResponse

/**
 * 评论响应
 */
data class FindCommentResponse(
        val data: MutableList<ArticleCommentEntity> = mutableListOf()
) : BaseResponse() {
    // 是否为加载更多
    var isLoadMore: Boolean = false

    // 是否还有更多评论
    var hasMore: Boolean = true
}
