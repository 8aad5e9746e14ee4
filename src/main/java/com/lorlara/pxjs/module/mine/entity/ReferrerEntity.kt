/*
 * Pairs a nullable exist_parent flag with the nullable ReferrerChildEntity in parent_info.
 */
package com.lorlara.pxjs.module.mine.entity

data class ReferrerEntity(
    val exist_parent: Boolean? = null,
    val parent_info: ReferrerChildEntity? = null
)
