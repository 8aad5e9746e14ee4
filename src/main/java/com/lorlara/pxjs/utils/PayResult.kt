/*
 * Immutable payment outcome holding a success flag, description and UI position.
 */
package com.lorlara.pxjs.utils

data class PayResult(
    val paySuccess: Boolean = false,
    val payDesc: String = "",
    val uiPosition: Int = 0
)
