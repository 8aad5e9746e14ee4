/*
 * Holds one banner; jumpType (from jump_type) and params are mutable, others fixed.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class BannerEntity(
    val title: String = "",
    val image: String = "",
    @SerializedName("jump_type")
    var jumpType: Int = 0,
    var params: String? = null
)
