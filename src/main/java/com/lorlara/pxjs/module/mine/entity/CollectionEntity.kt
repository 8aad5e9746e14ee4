/*
 * One collection entry with a numeric type and optional goods or shop details.
 */
package com.lorlara.pxjs.module.mine.entity

data class CollectionEntity(
    val id: Long,
    val goods: CollectionGoodsEntity? = null,
    val type: Int,
    val shops: CollectionShopEntity? = null//门店
)
