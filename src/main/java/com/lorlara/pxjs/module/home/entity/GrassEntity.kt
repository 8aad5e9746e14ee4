/*
 * Holds an id with content and images strings, each defaulting empty.
 */
package com.lorlara.pxjs.module.home.entity

data class GrassEntity(
    val id: Int,
    val content: String = "",
    val images: String = "",
)
