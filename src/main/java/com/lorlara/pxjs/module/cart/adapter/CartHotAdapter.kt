/*
 * Binds hot-goods entries into the shared goods item layout, with load-more support. Each row gets
 * a title, a symbol-prefixed price, a new tag when isNew is "1" and a thumbnail. The secondary
 * price line then shows one of two things: members with a nonzero shareEarn see it in the main
 * colour, and everyone else sees the market price struck through.
 */
package com.lorlara.pxjs.module.cart.adapter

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
import com.lorlara.pxjs.module.home.entity.HotGoodEntity
import com.lorlara.pxjs.utils.ImageUtils

/**
 * Description:  购物车热门商品
 */
class CartHotAdapter : BaseQuickAdapter<HotGoodEntity, BaseViewHolder>(R.layout.item_home_goods), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: HotGoodEntity) {
        // 商品名称
        helper.setText(R.id.tvGoodsTitle, item.goodName)
            // 价格
            .setText(R.id.tvGoodsPrice, SpanUtil.setMoneySymbol(item.price, true))
            // tag标记
            .setVisible(R.id.tvGoodsTag, TextUtils.equals(item.isNew, "1"))
            // 商品缩略图
            .getView<ImageView>(R.id.ivGoodsThumb).let {
                ImageUtils.loadImage(context, it, item.image)
            }
        val tvSellSpread = helper.getView<TextView>(R.id.tvSellSpread)
        // A shareEarn that is empty or exactly "0" falls through to the market-price display.
        if (AccountManager.isMember && item.shareEarn.isNotEmpty() && item.shareEarn != "0") {
            // 会员展示分成
            tvSellSpread.apply {
                setTextColor(ContextCompat.getColor(context, R.color.colorMain))
                // Assigning the flags replaces them all, which clears any strike-through left on a
                // recycled view by the other branch.
                paint.flags = Paint.ANTI_ALIAS_FLAG
                text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
            }

        } else {
            tvSellSpread.apply {
                setTextColor(ContextCompat.getColor(context, R.color.colorLightText))
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                // Anti-aliasing is turned back on because the assignment above cleared every flag
                // except strike-through.
                paint.isAntiAlias = true
                text = SpanUtil.setMoneySymbol(item.marketPrice)
            }
        }
    }
}
