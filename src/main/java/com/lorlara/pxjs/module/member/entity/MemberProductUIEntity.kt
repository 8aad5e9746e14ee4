/*
 * Serializable display record for one product line, with price and total amount held as Strings
 * and quantity as an Int.
 */
package com.lorlara.pxjs.module.member.entity

import java.io.Serializable

data class MemberProductUIEntity(
    val productId: Long,
    val productName: String,
    val productImg: String,
    val productSpec: String,
    val specId: Long,
    val productPrice: String,
    val productNumber: Int,
    val productTotalAmount: String
) : Serializable
