/*
 * One value of a product specification, whose mutable selected flag marks the chosen value in
 * place.
 */
package com.lorlara.pxjs.module.product.entity

import java.io.Serializable

data class SpecValueEntity(
    val id: Int, //规格Id
    val value: String = "", // 规格值
    var selected: Boolean = false
): Serializable
