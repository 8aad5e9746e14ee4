/*
 * Binds one ordered goods row with name, spec, price, count and a rounded image, plus a share-earn
 * label. The label's visibility and the flag passed along with the price come from the same test:
 * the account is a member, and shareEarn is a non-empty string whose numeric value is above zero.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderGoodsEntity
import com.lorlara.pxjs.utils.ImageUtils

class OrderGoodsAdapter : BaseQuickAdapter<OrderGoodsEntity, BaseViewHolder>(R.layout.item_order_goods) {

    override fun convert(helper: BaseViewHolder, item: OrderGoodsEntity) {
        helper.setText(R.id.tvGoodName, item.goodsName)
            .setText(R.id.tvGoodSpec, item.specName)
            .setText(
                R.id.tvGoodAmount,
                SpanUtil.setMoneySymbol(
                    item.goodsPrice.toString(),
                    AccountManager.isMember() && !item.shareEarn.isNullOrEmpty() && item.shareEarn!!.toDouble() > 0
                )
            )
            .setText(R.id.tvGoodCount, "x${item.goodsNumber}")
            .setGone(R.id.tvOrderGoodsEarn, !(AccountManager.isMember() && !item.shareEarn.isNullOrEmpty() && item.shareEarn!!.toDouble() > 0))
            .getView<ImageView>(R.id.ivGood).apply {

                ImageUtils.loadRoundCornerImage(this@OrderGoodsAdapter.context, this, item.image)
            }

        // A local copy lets the null-or-empty check smart-cast before the text is set.
        val shareEarn = item.shareEarn
        // The text is only replaced when shareEarn is non-empty. In the other cases the label is
        // already gone, so leftover text from a recycled row is not shown.
        if (!shareEarn.isNullOrEmpty()) {
            helper.setText(R.id.tvOrderGoodsEarn, SpanUtil.setPrefixMoneyStr(money = item.shareEarn))
        }
    }
}
