/*
 * Binds the mall's pageable product list: each row shows name, price, a new-item tag, a rounded
 * image and a second price line. A tap opens product detail for the id of the row at that
 * position.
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

class MallProductAdapter :
    BaseQuickAdapter<SearchProductEntity, BaseViewHolder>(R.layout.item_mall_product),
    LoadMoreModule {

    init {
        setOnItemClickListener { _, _, position ->
            ProductDetailActivity.normalProduct(context, data[position].id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SearchProductEntity) {
        // The tag shows only when isNew is exactly "1"; a null or any other string hides it.
        helper.setText(R.id.tvMallShopProductName, item.goodsName)
            .setText(R.id.tvMallShopProductPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setVisible(R.id.tvMallShopProductTag, TextUtils.equals(item.isNew, "1"))
            .getView<ImageView>(R.id.ivMallShopProduct).let {
                ImageUtils.loadRoundCornerImage(context, it, item.image)
            }

        helper.getView<TextView>(R.id.tvMallShopProductMarketPrice).let {
            // Recycled views keep the last item's styling, so each branch sets colour, flags and
            // text in full. Assigning paint.flags replaces every flag, which clears an old
            // strike-through. shareEarn is compared as a string, so only exactly "0" counts as no
            // earning.
            if (AccountManager.isMember() && !item.shareEarn.isNullOrEmpty() && item.shareEarn != "0") {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.colorMain))
                it.paint.flags = Paint.ANTI_ALIAS_FLAG
                it.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
            } else {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.colorLightText))
                // Replacing the flags with strike-through alone drops anti-alias, which the next
                // line turns back on.
                it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                it.paint.isAntiAlias = true
                it.text = SpanUtil.setMoneySymbol(item.marketPrice)
            }
        }
    }
}
