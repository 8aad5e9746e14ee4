/*
 * One integer field, read under its own name with no rename.
 */
package com.lorlara.pxjs.module.home.entity

data class Other(
    val score_lottery: Int,
)
