/*
 * Draws goods nodes of view type 2 in a node adapter and opens the product detail page when one is
 * tapped. Each bind fills the title, price, new tag and thumbnail. It then shows either the
 * member's share earnings or the struck-through market price.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.HotGoodEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class GoodsNodeProvider : BaseNodeProvider() {

    override val itemViewType = 2

    override val layoutId = R.layout.item_home_goods



    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // The unchecked cast throws if a node of another class is given view type 2.
        val item = data as HotGoodEntity
        helper.setText(R.id.tvGoodsTitle, item.goodName)
            .setText(R.id.tvGoodsPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setVisible(R.id.tvGoodsTag, item.isNew == "1")
            .getView<ImageView>(R.id.ivGoodsThumb)
            .also {
                ImageUtils.loadImage(context, it, item.image)
            }
        val tvSell = helper.getView<TextView>(R.id.tvSellSpread)
        // Both branches set the color and paint flags because rows are recycled. A member whose
        // shareEarn is "0" or empty still sees the market price.
        if (AccountManager.isMember() && !item.shareEarn.isNullOrEmpty() && item.shareEarn != "0") {
            tvSell.setTextColor(ContextCompat.getColor(tvSell.context, R.color.colorMain))
            tvSell.paint.flags = Paint.ANTI_ALIAS_FLAG
            tvSell.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
        } else {
            tvSell.setTextColor(ContextCompat.getColor(tvSell.context, R.color.colorLightText))
            tvSell.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvSell.paint.isAntiAlias = true
            tvSell.text = SpanUtil.setMoneySymbol(item.marketPrice)
        }
    }

    override fun onClick(
        helper: BaseViewHolder,
        view: View,
        data: BaseNode,
        position: Int
    ) {
        // Opens the detail page with the node's id; the cast throws on a node that is not a
        // HotGoodEntity.
        val detail = data as HotGoodEntity
        ProductDetailActivity.normalProduct(context, detail.id)
    }

}
