/*
 * Describes one guide item; only id is required, and the text fields default to empty.
 */
package com.lorlara.pxjs.module.mine.entity

data class GuideListEntity(
    val id: Long,
    val title: String = "",
    val image: String = "",
    val desc: String = ""
)
