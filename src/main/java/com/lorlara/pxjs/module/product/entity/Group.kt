/*
 * Holds a group record with id, diff, a Long last_time and member details.
 */
package com.lorlara.pxjs.module.product.entity

data class Group(
    val id:String = "",
    val diff:String = "",
    val last_time:Long = 0,
    val nickname:String="",
    val avatar:String= ""
)
