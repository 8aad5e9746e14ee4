/*
 * Binds one goods line of an order, with name, spec, price, quantity and image. In group mode it
 * also shows how many people the deal needs. The parent OrderListAdapter sets mType before
 * supplying data.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderListGoodsEntity
import com.lorlara.pxjs.utils.ImageUtils

class OrderListGoodsAdapter : BaseQuickAdapter<OrderListGoodsEntity, BaseViewHolder>(R.layout.item_order_goods) {

    /**
     * Non-zero makes the people label visible.
     */
    var mType = 0

    override fun convert(helper: BaseViewHolder, item: OrderListGoodsEntity) {
        val view = helper.setText(R.id.text_name, item.goodsName)
            .setText(
                R.id.text_attributes, if (item.specValue.isNotEmpty()) {
                    item.specValue
                } else {
                    // An empty spec falls back to the default spec string.
                    context.getString(R.string.default_spec_value)
                }
            )
            .setVisible(R.id.text_exclusive, false)
            .setVisible(R.id.text_people, mType != 0)
            .setText(R.id.text_people, if (item.people.isNullOrBlank()) "" else item.people + "人拼")
            .setText(R.id.text_price, SpanUtil.setMoneySymbol(item.goodsPrice, (item.shareEarn ?: 0.0) > 0))
            .setText(R.id.text_count, "x" + item.goodsNum)
            .getView<ImageView>(R.id.iv_icon)

        //说明有内购价
        if ((item.shareEarn ?: 0.0) > 0) {
            // A positive shareEarn fills the earn text. Otherwise it is cleared so a recycled row
            // does not keep an earlier value.
            helper.setText(R.id.tvOrderGoodsEarn, SpanUtil.setPrefixMoneyStr(money = item.shareEarn.toString()))
        } else {
            helper.setText(R.id.tvOrderGoodsEarn, "")
        }

        ImageUtils.loadRoundCornerImage(context, view, item.image)
    }
}
