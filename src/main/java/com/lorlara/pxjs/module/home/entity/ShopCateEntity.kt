/*
 * Java-serializable shop category with an id, a name and an image string; name and image default
 * to empty.
 */
package com.lorlara.pxjs.module.home.entity

import java.io.Serializable

data class ShopCateEntity(
    val id: Int,
    val name: String = "",
    val image: String = ""
) : Serializable
