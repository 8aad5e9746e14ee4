/*
 * Holds a brand's name and image, both nullable and null by default.
 */
package com.lorlara.pxjs.module.product.entity

data class BrandEntity(
    val name: String? = null,
    val image: String? = null
)
