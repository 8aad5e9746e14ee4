/*
 * Holds share text and image strings from JSON; shareContent may be null, while shareImages
 * defaults to an empty list.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class ShareInfoEntity(
    @SerializedName("share_content")
    val shareContent: String? = "",
    @SerializedName("share_images")
    val shareImages: MutableList<String> = mutableListOf()
)
