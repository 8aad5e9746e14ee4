/*
 * Binds a SellEntity node into the home goods layout as view type 1 of a node adapter, and opens
 * the product detail page when the item is tapped. convert fills in the title, the price with a
 * divider, a "new" tag and the thumbnail. It then switches the spread text between the member's
 * share earnings and the struck-through market price. Nodes that are not SellEntity are skipped
 * without error in both convert and onClick.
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
import com.lorlara.pxjs.module.home.entity.SellEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class SecondProductProvider : BaseNodeProvider() {
    /**
     * View type 1 keeps these goods items apart from the sale items in SellNodeProvider, which
     * reports 0.
     */
    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.item_home_goods

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? SellEntity)?.also { entity ->
            helper.setText(R.id.tvGoodsTitle, entity.goodName)
                .setText(R.id.tvGoodsPrice, SpanUtil.setMoneySymbol(entity.price, showDivider = true))
                .setVisible(R.id.tvGoodsTag, entity.isNew == "1")
                .getView<ImageView>(R.id.ivGoodsThumb)
                .also { img ->
                    ImageUtils.loadImage(this.context, img, entity.image)
                }

            // Members see the share earnings; others see the struck-through market price
            helper.getView<TextView>(R.id.tvSellSpread).apply {
                // Only a member whose shareEarn is non-empty and not exactly the string "0" sees
                // earnings; everyone else gets the market-price branch.
                if (AccountManager.isMember() && entity.shareEarn.isNotEmpty() && entity.shareEarn != "0") {
                    this.setTextColor(ContextCompat.getColor(this.context, R.color.colorMain))
                    // Assigning flags replaces the whole set, which clears a strike-through left
                    // on a recycled view by the else branch.
                    this.paint.flags = Paint.ANTI_ALIAS_FLAG
                    this.text = SpanUtil.setPrefixMoneyStr(money = entity.shareEarn)
                } else {
                    this.setTextColor(ContextCompat.getColor(this.context, R.color.colorLightText))
                    // Assigning the strike flag alone drops anti-aliasing, so it is switched back
                    // on in the next step.
                    this.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    this.paint.isAntiAlias = true
                    this.text = SpanUtil.setMoneySymbol(entity.marketPrice)
                }
            }
        }

    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        (data as? SellEntity)?.also { entity ->
            ProductDetailActivity.normalProduct(context, entity.id)
        }
    }
}
