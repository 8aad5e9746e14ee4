/*
 * Tree node for one product on the evaluation screen, holding its picture, name, spec and the
 * comment being written.
 */
package com.lorlara.pxjs.module.order.vm

import com.chad.library.adapter.base.entity.node.BaseNode

data class EvaluateUIGoodsEntity constructor(
    val image: String = "",
    val goodsName: String = "",
    val specValue: String = "",
    val comment: EvaluateUICommentEntity = EvaluateUICommentEntity(goodsId = 0)
): BaseNode() {
    override var childNode: MutableList<BaseNode>? = null
}
