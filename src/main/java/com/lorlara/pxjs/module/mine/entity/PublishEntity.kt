/*
 * Describes one published post: its text, a single images string, and optional linked goods.
 */
package com.lorlara.pxjs.module.mine.entity

data class PublishEntity(
    val id: Long,
    val content: String = "",
    val images: String = "",
    val goods: PublishGoodsEntity? = null
)
