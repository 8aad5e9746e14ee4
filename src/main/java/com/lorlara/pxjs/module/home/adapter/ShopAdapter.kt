/*
 * Lists SearchProductEntity results in the same goods layout the home providers use, with paging
 * support through LoadMoreModule. Tapping a row opens product detail. convert fills in the title,
 * price, new tag and thumbnail. It then shows either the member's share earnings or the
 * struck-through market price.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.SearchProductEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class ShopAdapter :
    BaseQuickAdapter<SearchProductEntity, BaseViewHolder>(R.layout.item_home_goods),
    LoadMoreModule {

    init {
        // The tapped position indexes the adapter's current data list directly to get the product
        // id.
        setOnItemClickListener { _, _, position ->
            val entity = data[position]
            ProductDetailActivity.normalProduct(context, entity.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchProductEntity) {
        helper.setText(R.id.tvGoodsTitle, item.goodsName)
            .setText(R.id.tvGoodsPrice, SpanUtil.setMoneySymbol(item.price, showDivider = true))
            .setVisible(R.id.tvGoodsTag, item.isNew == "1")
            .getView<ImageView>(R.id.ivGoodsThumb)
            .also { img ->
                ImageUtils.loadImage(context, img, item.image)
            }

        helper.getView<TextView>(R.id.tvSellSpread).apply {
            // shareEarn may be null for search results, hence isNullOrEmpty. Null, empty or "0"
            // all fall back to the market price.
            if (AccountManager.isMember() && !item.shareEarn.isNullOrEmpty() && item.shareEarn != "0") {
                this.setTextColor(ContextCompat.getColor(this.context, R.color.colorMain))
                // Resetting the flags removes a strike-through that a recycled row may still
                // carry.
                this.paint.flags = Paint.ANTI_ALIAS_FLAG
                this.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
            } else {
                this.setTextColor(ContextCompat.getColor(this.context, R.color.colorLightText))
                // The strike flag wipes anti-aliasing, which is restored on the next line.
                this.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                this.paint.isAntiAlias = true
                this.text = SpanUtil.setMoneySymbol(item.marketPrice)
            }
        }
    }
}
