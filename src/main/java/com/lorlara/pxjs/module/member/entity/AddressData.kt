/*
 * Holds three address strings and is used as the address field of FCExchangeListData.
 */
package com.lorlara.pxjs.module.member.entity

data class AddressData(
    val consignee: String,
    val full_address: String,
    val mobile: String
)
