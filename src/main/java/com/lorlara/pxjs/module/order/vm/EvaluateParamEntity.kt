/*
 * Holds one goods review: goods id, rank, text and an images string.
 */
package com.lorlara.pxjs.module.order.vm

data class EvaluateParamEntity(
    val goods_id: Long,
    val goods_rank: Int,
    val content: String,
    val images: String,
)
