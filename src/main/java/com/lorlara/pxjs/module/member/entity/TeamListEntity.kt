/*
 * One team member row; each field has a default, so missing values become empty text, false or
 * zero.
 */
package com.lorlara.pxjs.module.member.entity

data class TeamListEntity(
    val nickname: String = "", val avatar: String = "", val create_time: String = "",
    val is_member: Boolean = false, val grade: Int = 0, val spread_num: Int = 0, val order_num: Int = 0,
)
