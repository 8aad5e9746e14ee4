/*
 * Holds an application's apply flag, status code and reason, and is Serializable.
 */
package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ApplyEntity(
    @SerializedName("is_apply")
    val isApply: Boolean? = false,
    val status: Int? = 0,
    val reason: String? = null
) : Serializable
