/*
 * Binds AssociateProductEntity rows in a load-more list and picks a layout from each item's
 * itemType. Product rows show the title, the price with a money symbol, a hidden earnings label
 * and a rounded image. TYPE_NONE rows get their layout but bind no data.
 */
package com.lorlara.pxjs.module.find.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.entity.AssociateProductEntity
import com.lorlara.pxjs.utils.ImageUtils

class AssociateProductAdapter :
    BaseMultiItemQuickAdapter<AssociateProductEntity, BaseViewHolder>(),
    LoadMoreModule {

    init {
        // Each itemType value must be registered here, or the adapter has no layout for rows of
        // that type.
        addItemType(AssociateProductEntity.TYPE_NONE, R.layout.item_product_none)
        addItemType(AssociateProductEntity.TYPE_PRODUCT, R.layout.item_product_associate)
    }

    override fun convert(helper: BaseViewHolder, item: AssociateProductEntity) {
        if (item.itemType == AssociateProductEntity.TYPE_PRODUCT) {
            val imageView = helper.setText(R.id.tvAssociateProductTitle, item.goodsName)
                .setText(R.id.tvAssociateProductPrice, SpanUtil.setMoneySymbol(item.goodsPrice))
                .setVisible(R.id.tvAssociateProductEarn, false)
                .getView<ImageView>(R.id.ivAssociateProduct)
            ImageUtils.loadRoundCornerImage(context, imageView, item.image)
        }
    }

}
