/*
 * Holds configuration parsed by Gson: customerMobile from kefu_mobile, share settings, other,
 * guide_images and is_hide_spokesperson, which defaults to 0.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class ConfigEntity(
    @SerializedName("kefu_mobile")
    val customerMobile: String = "",
    val share: ShareConfigEntity? = null,
    val other: Other,
    val guide_images: List<String>,
    @SerializedName("is_hide_spokesperson")
    val is_hide_spokesperson: Int = 0,
)
