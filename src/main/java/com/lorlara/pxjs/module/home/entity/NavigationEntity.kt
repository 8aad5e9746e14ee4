/*
 * Navigation entry read by Gson, with snake_case keys renamed to camelCase properties.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class NavigationEntity constructor(
    val id: Int,
    val name: String = "",
    val image: String = "",
    @SerializedName("cat_id")
    val catId: Int,
    @SerializedName("jump_type")
    val jumpType: Int? = 0,
    val params: String? = null,
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var selected: Boolean = false
}
