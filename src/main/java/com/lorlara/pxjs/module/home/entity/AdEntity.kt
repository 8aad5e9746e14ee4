/*
 * Holds one ad's title, image and link, all defaulting to empty.
 */
package com.lorlara.pxjs.module.home.entity

data class AdEntity(
    val title: String = "",
    val image: String = "",
    val href: String = ""
)
