package com.lorlara.pxjs.module.find.entity

/**
 * 发现页列表用
 */
data class FindEntity(
        val isMember: Boolean,
        var list: MutableList<FindArticleEntity> = mutableListOf()
) {
    // 是否还有更多
    var hasMore = true

    // 是否为加载更多
    var isLoadMore = false
}
