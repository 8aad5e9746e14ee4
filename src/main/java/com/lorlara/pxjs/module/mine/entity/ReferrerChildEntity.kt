/*
 * Holds one user's id, nickname, avatar, mobile and invite code, all nullable and Serializable.
 */
package com.lorlara.pxjs.module.mine.entity

import java.io.Serializable

data class ReferrerChildEntity(
    val id: Long? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val mobile: String? = null,
    val invite_code: String? = null
) : Serializable {
}
