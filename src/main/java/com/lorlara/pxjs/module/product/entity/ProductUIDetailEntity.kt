/*
 * Wraps a detail string as a list row of the detail item type.
 */
package com.lorlara.pxjs.module.product.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ProductUIDetailEntity(
    val detail: String = ""
) : MultiItemEntity {
    override val itemType = ITEM_TYPE_DETAIL
}
