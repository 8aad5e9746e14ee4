/*
 * Holds a nickname and avatar, both defaulting to empty strings rather than null.
 */
package com.lorlara.pxjs.module.member.entity

data class InviteEntity(
    val nickname:String? = "",
    val avatar:String? = ""
)
