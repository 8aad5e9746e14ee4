/*
 * Renders a SellEntity node as a sale item with sold count, sold percentage, progress bar and
 * thumbnail, as view type 0, and opens product detail on tap. convert computes the sold share once
 * and reuses it for both the text and the bar. The count, the percentage and the bar all show 0
 * whenever ConfigManager.HOME_TAB is false. The spread text uses the same member or market-price
 * switch as the goods providers.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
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
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ImageUtils

class SellNodeProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = 0

    override val layoutId: Int
        get() = R.layout.item_home_sell_new

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // Unlike the goods providers, this is a hard cast, so a node of any other type throws
        // ClassCastException here and in onClick.
        val entity = data as SellEntity
        // Sold share of the total stock, in percent
        val progress = entity.salesSum.toFloat() / (entity.salesSum + entity.storeCount).toFloat() * 100
        // Example: salesSum 30 and storeCount 70 give 30 / 100 * 100 = 30.0, shown as 30. Two sold
        // of three gives 66.66, truncated to 66. Zero sales and zero stock gives NaN, and
        // NaN.toInt() is 0.
        helper.setText(R.id.tvSellTitle, entity.goodName)
            .setText(
                R.id.tvSellPrice,
                SpanUtil.setMoneySymbol(entity.price, showDivider = true)
            )
            .setText(
                R.id.tvSellCount, String.format(
                    context.getString(R.string.sell_count),
                    if (ConfigManager.HOME_TAB) entity.salesSum else 0
                )
            )
            .setText(
                R.id.tvSellProgress, String.format(
                    context.getString(R.string.sell_percent),
                    if (ConfigManager.HOME_TAB) progress.toInt() else 0
                )
            )
            .getView<ImageView>(R.id.ivSellThumb)
            .also { img ->
                ImageUtils.loadRoundCornerImage(this.context, img, entity.image)
            }
        // The bar is set outside the chain because the chain ends by returning the thumbnail view;
        // it gets the same truncated percentage as the text.
        helper.getView<ProgressBar>(R.id.pbSellProgress)
            .setProgress(if (ConfigManager.HOME_TAB) progress.toInt() else 0)
        helper.getView<TextView>(R.id.tvSellSpread).apply {
            if (AccountManager.isMember() && entity.shareEarn.isNotEmpty() && entity.shareEarn != "0") {
                this.setTextColor(ContextCompat.getColor(this.context, R.color.colorMain))
                // Replacing the flags clears a strike-through left by the else branch on a
                // recycled view.
                this.paint.flags = Paint.ANTI_ALIAS_FLAG
                this.text = SpanUtil.setPrefixMoneyStr(money = entity.shareEarn)
            } else {
                this.setTextColor(ContextCompat.getColor(this.context, R.color.colorLightText))
                // The strike flag overwrites anti-aliasing, so it is re-enabled on the next line.
                this.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                this.paint.isAntiAlias = true
                this.text = SpanUtil.setMoneySymbol(entity.marketPrice)
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // Opens the detail page with the entity's id.
        ProductDetailActivity.normalProduct(context, (data as SellEntity).id)
    }
}
