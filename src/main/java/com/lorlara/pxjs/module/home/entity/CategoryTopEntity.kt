/*
 * Holds a top-level category parsed by Gson, with its ad image, jump settings and second-level
 * children taken from the JSON tmenu key.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class CategoryTopEntity(
    val id: Int,
    val name: String = "",
    @SerializedName("ad_image")
    val image: String = "",
    @SerializedName("jump_type")
    val jumpType: Int? = 0,
    val params: String? = null,
    @SerializedName("tmenu")
    val child: MutableList<CategorySecondEntity> = mutableListOf()
)
