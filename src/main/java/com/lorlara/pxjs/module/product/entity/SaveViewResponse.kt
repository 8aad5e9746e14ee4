/*
 * Pairs a saved file's path with a flag for sharing it onward.
 */
package com.lorlara.pxjs.module.product.entity

data class SaveViewResponse(
    val filePath: String,
    val share2WeChat: Boolean = false
)
