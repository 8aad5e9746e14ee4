/*
 * Binds a paged ranking list of products and opens the product detail screen on click. Each row
 * shows name, price, rank number and image. Members see the share commission in the main colour,
 * and everyone else sees the market price in a light colour with strike-through.
 */
package com.lorlara.pxjs.module.product.adapter

import android.graphics.Paint
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.entity.RankProductEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class RankAdapter :
    BaseQuickAdapter<RankProductEntity, BaseViewHolder>(R.layout.item_rank), LoadMoreModule {
    init {
        setOnItemClickListener { adapter, view, position -> ProductDetailActivity.normalProduct(context, data[position].id.toInt()) }
    }

    override fun convert(helper: BaseViewHolder, item: RankProductEntity) {
        // The rank is converted to a string, since an Int passed to setText would be taken as a
        // string resource id.
        helper.setText(R.id.tvRankName, item.goodsName)
            .setText(R.id.tvRankPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setText(R.id.tvRankNo, item.rank.toString())

        ImageUtils.loadRoundCornerImage(
            context, helper.getView(R.id.ivRank), item.image
        )

        val earnView = helper.getView<TextView>(R.id.tvRankEarn)

        // Same rule as the shop list: a shareEarn of "" or "0" falls to the market price branch.
        if (AccountManager.isMember() && item.shareEarn.isNotEmpty() == true && item.shareEarn != "0") {
            earnView.setTextColor(
                ContextCompat.getColor(
                    earnView.context,
                    R.color.colorMain
                )
            )
            earnView.paint.flags = Paint.ANTI_ALIAS_FLAG
            earnView.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
        } else {
            earnView.setTextColor(
                ContextCompat.getColor(
                    earnView.context,
                    R.color.colorLightText
                )
            )
            // Flags are replaced first so a recycled row loses the anti-alias-only setting, then
            // anti-aliasing is added back.
            earnView.paint.apply {
                flags = Paint.STRIKE_THRU_TEXT_FLAG
                isAntiAlias = true
            }

            earnView.text = SpanUtil.setMoneySymbol(item.marketPrice)
        }

    }
}
