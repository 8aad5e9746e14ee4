/*
 * Splash ad fields, all nullable strings; jump_type maps to jumpType and the rest match by name.
 */
package com.lorlara.pxjs.module.login.entity

import com.google.gson.annotations.SerializedName

data class SplashEntity(
    val title: String? = null,
    val image: String? = null,
    @SerializedName("jump_type") val jumpType: String? = null,
    val params: String? = null,
)
