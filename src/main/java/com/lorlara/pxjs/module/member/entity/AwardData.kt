/*
 * Holds one award entry; every field has a default, so it can be built with no arguments.
 */
package com.lorlara.pxjs.module.member.entity

data class AwardData(
    val id: Int = 0,
    val name: String = "",
    val image: String = "",
    val status: Int = 0
)
