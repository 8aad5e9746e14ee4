/*
 * Lists a user's published posts in a paged list, each with its text, a rounded image and an
 * optional linked product card. Tapping the row opens the article detail, and tapping the product
 * card opens the product detail. When a product is linked, convert also chooses between the member
 * share earning and a struck-through market price.
 */
package com.lorlara.pxjs.module.mine.adapter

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
import com.lorlara.pxjs.module.find.ui.FindArticleDetailActivity
import com.lorlara.pxjs.module.mine.entity.PublishEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class PublishAdapter :
    BaseQuickAdapter<PublishEntity, BaseViewHolder>(R.layout.item_publish),
    LoadMoreModule {

    init {
        addChildClickViewIds(R.id.viewPublishGoods)
        setOnItemClickListener { _, _, position ->
            FindArticleDetailActivity.openDetail(context, data[position].id.toInt())
        }
        setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.viewPublishGoods -> {
                    val entity = data[position]
                    // A post without goods ignores the card tap; convert also hides the card in
                    // that case.
                    entity.goods?.let { goods ->
                        ProductDetailActivity.normalProduct(context, goods.id.toInt())
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: PublishEntity) {
        val imageView = helper
            .setText(R.id.tvPublishName, item.content)
            .setText(R.id.tvPublishTip, context.getString(if (item.goods != null) R.string.publish_goods else R.string.publish_goods_non))
            .setGone(R.id.viewPublishGoods, item.goods == null)
            .getView<ImageView>(R.id.ivPublish)
        ImageUtils.loadRoundCornerImage(context, imageView, item.images)
        // The spec line is always hidden for a linked product.
        item.goods?.let { goods ->
            val goodsImageView = helper
                .setText(R.id.tvGoodsName, goods.goodsName)
                .setGone(R.id.tvOrderGoodsSpec, true)
                .setText(R.id.tvOrderGoodsPrice, SpanUtil.setMoneySymbol(goods.price, true))
                .getView<ImageView>(R.id.ivOrderGoods)
            ImageUtils.loadRoundCornerImage(context, goodsImageView, goods.image)
            val tvShareEarn = helper.getView<TextView>(R.id.tvOrderGoodsEarn)
            // The earning is shown only to members, and only when shareEarn is neither empty nor
            // exactly the string "0". Otherwise the row falls back to the market price.
            if (AccountManager.isMember() && goods.shareEarn.isNotEmpty() && goods.shareEarn != "0") {
                tvShareEarn.setTextColor(
                    ContextCompat.getColor(
                        tvShareEarn.context,
                        R.color.colorMain
                    )
                )
                // Assigning flags replaces every paint flag, which clears a strike-through left
                // from a recycled row that took the other branch.
                tvShareEarn.paint.flags = Paint.ANTI_ALIAS_FLAG
                tvShareEarn.text = SpanUtil.setPrefixMoneyStr(money = goods.shareEarn)
            } else {
                tvShareEarn.setTextColor(
                    ContextCompat.getColor(
                        tvShareEarn.context,
                        R.color.colorLightText
                    )
                )
                tvShareEarn.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                // The flags assignment above dropped anti-aliasing, so it is switched back on
                // while the strike-through stays.
                tvShareEarn.paint.isAntiAlias = true
                tvShareEarn.text = SpanUtil.setMoneySymbol(goods.marketPrice)
            }
        }
    }
}
