/*
 * Binds a pageable goods grid of title, price, new tag and image, plus a second price line. For
 * members with an earning, that line shows the share earning in a small main-coloured font.
 * Otherwise it shows the market price struck through in a larger light font. A tap looks up the
 * entity at that position and opens its product detail.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.SellEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class MarketGoodsAdapter :
    BaseQuickAdapter<SellEntity, BaseViewHolder>(R.layout.item_home_goods),
    LoadMoreModule {

    init {
        setOnItemClickListener { _, _, position ->
            val entity = getItem(position)
            ProductDetailActivity.normalProduct(context, entity.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SellEntity) {
        // The tag shows only when isNew is exactly "1".
        helper.setText(R.id.tvGoodsTitle, item.goodName)
            .setText(R.id.tvGoodsPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setVisible(R.id.tvGoodsTag, TextUtils.equals(item.isNew, "1"))
            .getView<ImageView>(R.id.ivGoodsThumb).let {
                ImageUtils.loadImage(context, it, item.image)
            }

        helper.getView<TextView>(R.id.tvSellSpread)
            .let {
                // Each branch resets size, colour, flags and text because recycled views keep the
                // previous item's styling. Only the exact string "0" is treated as no earning.
                if (AccountManager.isMember() && item.shareEarn.isNotEmpty() && item.shareEarn != "0") {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.colorMain))
                    it.paint.flags = Paint.ANTI_ALIAS_FLAG
                    it.paint.isAntiAlias = true
                    it.text = SpanUtil.setPrefixMoneyStr2(price = item.shareEarn)
                } else {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.colorLightText))
                    // Assigning flags replaces them all and drops anti-alias, so the next line
                    // turns it back on.
                    it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    it.paint.isAntiAlias = true
                    it.text = SpanUtil.setMoneySymbol(item.marketPrice)
                }
            }
    }
}
