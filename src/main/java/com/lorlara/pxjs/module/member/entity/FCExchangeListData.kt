/*
 * Links one AddressData and one GoodsData with order fields; every field must be given, since none
 * has a default.
 */
package com.lorlara.pxjs.module.member.entity

class FCExchangeListData(
    val address: AddressData,
    val create_time: String,
    val goods: GoodsData,
    val order_id: Int,
    val order_no: String,
    val pay_price: String,
    val total_num: Int,
    val total_score: Int
)
