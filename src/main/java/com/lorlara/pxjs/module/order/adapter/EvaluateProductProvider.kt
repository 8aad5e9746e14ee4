/*
 * Renders the product header of an order evaluation from an EvaluateUIGoodsEntity: goods name,
 * spec value and a rounded-corner image. The TYPE_PRODUCT view type ties it to
 * OrderEvaluateAdapter.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.vm.EvaluateUIGoodsEntity
import com.lorlara.pxjs.utils.ImageUtils

class EvaluateProductProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = OrderEvaluateAdapter.TYPE_PRODUCT
    override val layoutId: Int
        get() = R.layout.item_evaluate_product


    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? EvaluateUIGoodsEntity)?.run {
            val view = helper.setText(R.id.tvEvaluateGoodsName, goodsName)
                .setText(R.id.tvEvaluateSpecValue, specValue)
                .getView<ImageView>(R.id.ivEvaluateProduct)
            ImageUtils.loadRoundCornerImage(context, view, image)
        }
    }
}
