/*
 * Holds the editable review state for one goods item and serves as a node for a BaseNode-based
 * adapter. Gson instances that exclude unexposed fields write only goods_rank, goods_id, content
 * and images.
 */
package com.lorlara.pxjs.module.order.vm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lorlara.pxjs.module.find.entity.FindPictureEntity

data class EvaluateUICommentEntity(
    @SerializedName("goods_rank") @Expose var goodsRank: Int = 1,
    @SerializedName("goods_id") @Expose val goodsId: Long,
    @Expose var content: String = "",
    val imageList: MutableList<FindPictureEntity> = arrayListOf()
) : BaseNode() {
    @Expose
    var images: String = ""

    /**
     * Left null, so this node has no children.
     */
    override var childNode: MutableList<BaseNode>? = null
    /**
     * Not exposed, so it is never serialized.
     */
    var uiPosition: Int = 0
}
