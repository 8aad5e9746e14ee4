/*
 * Carries the share title and texts from JSON; the share_goods_content key lands in
 * productContent, whose name differs from the key.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class ShareConfigEntity(
    @SerializedName("share_title")
    val shareTitle: String = "",
    @SerializedName("share_content")
    val shareContent: String = "",
    @SerializedName("share_goods_content")
    val productContent: String = ""
)
