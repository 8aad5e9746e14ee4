/*
 * Binds the goods inside a market category grid: title, price, new tag, image and a second price
 * line. That line shows either a member's share earning or the struck-through market price. There
 * is no load-more support, and a tap opens product detail for the row's id.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.SellEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class MarketProductAdapter :
    BaseQuickAdapter<SellEntity, BaseViewHolder>(R.layout.item_home_goods) {

    init {
        setOnItemClickListener { _, _, position ->
            //goods detail
            val entity = data[position]
            ProductDetailActivity.normalProduct(context, productId = entity.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: SellEntity) {
        // TextUtils.equals accepts null, so a missing isNew simply hides the tag.
        helper.setText(R.id.tvGoodsTitle, item.goodName)
            .setText(R.id.tvGoodsPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setVisible(R.id.tvGoodsTag, TextUtils.equals(item.isNew, "1"))
            .getView<ImageView>(R.id.ivGoodsThumb).let { ImageUtils.loadImage(context, it, item.image) }

        helper.getView<TextView>(R.id.tvSellSpread).let {
            // Both branches fully restyle the recycled TextView. The earning shows only for
            // members whose shareEarn is non-empty and not exactly the string "0".
            if (AccountManager.isMember() && item.shareEarn.isNotEmpty() && item.shareEarn != "0") {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.colorMain))
                it.paint.flags = Paint.ANTI_ALIAS_FLAG
                it.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
            } else {
                it.setTextColor(ContextCompat.getColor(it.context, R.color.colorLightText))
                // Replacing the flags with strike-through alone drops anti-alias, which the next
                // line restores.
                it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                it.paint.isAntiAlias = true
                it.text = SpanUtil.setMoneySymbol(item.marketPrice)
            }
        }
    }
}
