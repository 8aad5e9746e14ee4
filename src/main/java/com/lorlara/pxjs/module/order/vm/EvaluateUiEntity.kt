/*
 * Holds the products shown on the evaluation screen, each with its own comment.
 */
package com.lorlara.pxjs.module.order.vm

data class EvaluateUiEntity constructor(
    val products: MutableList<EvaluateUIGoodsEntity> = mutableListOf()
)
