/*
 * Pairs a title name with its explanation, both nullable; MemberEntity holds these in levelDesc.
 */
package com.lorlara.pxjs.module.member.entity

data class MemberLevelEntity(
    val name: String? = null,
    val explain: String?  = null
)
