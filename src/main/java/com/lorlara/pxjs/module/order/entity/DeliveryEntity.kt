/*
 * Models a delivery option as a code and name pair, both empty by default.
 */
package com.lorlara.pxjs.module.order.entity

data class DeliveryEntity(
    val code: String = "",
    val name: String = "",
)
