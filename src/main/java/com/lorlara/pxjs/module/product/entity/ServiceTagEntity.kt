/*
 * Holds a title and description pair for one service tag.
 */
package com.lorlara.pxjs.module.product.entity

data class ServiceTagEntity(
    val title: String,
    val desc: String
)
