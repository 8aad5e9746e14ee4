/*
 * Display fields for one share card, Serializable so it can be put in a Bundle.
 */
package com.lorlara.pxjs.module.product.adapter

import java.io.Serializable

data class ShareProductUIEntity(
    val productName: String,
    val productPrice: String,
    val introduce: String,
    val qrCode: String,
    val productImg: String,
) : Serializable
