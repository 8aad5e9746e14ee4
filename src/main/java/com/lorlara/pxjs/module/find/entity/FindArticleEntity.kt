/*
 * Holds one discovery-list article with optional author and goods, plus a mutable image size.
 */
package com.lorlara.pxjs.module.find.entity

/**
 * 发现列表文章数据结构
 */
data class FindArticleEntity(
        val id: Int,
        val content: String = "",
        val images: String = "",
        val visit: Int = 0,
        val user: FindUserEntity? = null,
        val goods: FindGoodsEntity? = null
) {
    // 图片宽高，默认-1
    var width = -1
    /**
     * Body properties, so width and height are ignored by equals, hashCode and copy.
     */
    var height = -1
}
