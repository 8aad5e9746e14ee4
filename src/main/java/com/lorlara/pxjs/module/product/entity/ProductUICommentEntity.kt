/*
 * Holds an optional shop and an optional comment as one list row of the comment item type.
 */
package com.lorlara.pxjs.module.product.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ProductUICommentEntity(
    val shop: ShopEntity? = null,
    val comment: CommentEntity? = null
) : MultiItemEntity {
    override val itemType = ITEM_TYPE_COMMENT
}
