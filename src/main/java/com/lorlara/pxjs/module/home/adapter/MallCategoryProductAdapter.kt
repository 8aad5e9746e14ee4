/*
 * Shows product cards in a list with load-more support, and tapping a card opens the normal
 * product detail page for its id. Each card shows the name, the price with a money symbol, a
 * rounded image and a "new" tag when isNew is "1". A second price line changes meaning with the
 * user's membership.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.text.TextUtils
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

class MallCategoryProductAdapter :
    BaseQuickAdapter<SearchProductEntity, BaseViewHolder>(R.layout.item_mall_category_product),
    LoadMoreModule {

    init {
        setOnItemClickListener { _, _, position ->
            ProductDetailActivity.normalProduct(context, data[position].id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchProductEntity) {
        // TextUtils.equals treats null as equal only to null, so a null isNew hides the tag.
        val image = helper.setText(R.id.tvMallShopProductName, item.goodsName)
            .setText(R.id.tvMallShopProductPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setVisible(R.id.tvMallShopProductTag, TextUtils.equals(item.isNew, "1"))
            .getView<ImageView>(R.id.ivMallShopProduct)
        ImageUtils.loadRoundCornerImage(context, image, item.image)

        helper.getView<TextView>(R.id.tvMallShopProductMarketPrice).apply {
            // members see the share earnings, everyone else the struck-through market price
            if (AccountManager.isMember() && !item.shareEarn.isNullOrEmpty() && item.shareEarn != "0"
            ) {
                setTextColor(ContextCompat.getColor(context, R.color.colorMain))
                // Assigning flags replaces all paint flags, which clears any strike-through left
                // on a recycled view from an earlier market-price binding.
                paint.flags = Paint.ANTI_ALIAS_FLAG
                paint.isAntiAlias = true
                text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.colorLightText))
                // Replacing the flags drops anti-aliasing, so the next line turns it back on.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                paint.isAntiAlias = true
                text = SpanUtil.setMoneySymbol(item.marketPrice)
            }
        }
    }
}
