/*
 * Holds a spec name and its list of values, and is Serializable so it can pass through Java
 * serialization.
 */
package com.lorlara.pxjs.module.product.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SpecEntity(
    val name: String = "",
    @SerializedName("spec_value")
    val specValue: List<SpecValueEntity> = arrayListOf()
) : Serializable
