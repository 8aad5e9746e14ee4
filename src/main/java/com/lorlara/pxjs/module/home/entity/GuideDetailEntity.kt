/*
 * Holds a guide's title, release time from release_time, and content, all nullable.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

data class GuideDetailEntity(
    val title: String? = null,
    @SerializedName("release_time")
    val releaseTime: String? = null,
    val content: String? = null

)
