/*
 * Binds one confirmation row per goods entity, showing goods details, freight, the item count, the
 * chosen coupon and the total after the coupon, with the shop frame hidden. Taps on the coupon
 * selector are registered as child clicks for the host's listener. Edits to the description box
 * are reported through onDescChange with the row's current position.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.EditText
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderGoodsEntity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.TextWatcherWrapper

class OrderGroupAdapter(
    private val onDescChange: (position : Int, desc: String?) -> Unit) :
    BaseQuickAdapter<OrderGoodsEntity, OrderShopViewHolder>(R.layout.item_order_group) {

    init {
        // Registering the view makes BaseQuickAdapter pass its taps to the item-child-click
        // listener.
        addChildClickViewIds(R.id.viewSelectShopCoupon)
    }

    override fun convert(helper: OrderShopViewHolder, item: OrderGoodsEntity) {
        helper.setText(R.id.tvGoodName, item.goodsName)
            .setVisible(R.id.frame_shop, false)
            .setText(R.id.tvShopFee, if (item.isFreeFreight) "包邮" else "￥${item.freight}")
            .setText(R.id.tvOrderShopGoodsCount, "共${item.goodsNumber}件，小计")
            .setText(R.id.tvOrderShopCouponName, if (item.selectCoupon== null ) "" else item.selectCoupon!!.name)
            .setText(R.id.tvOrderShopAmount, "￥${item.useCouponTotalPrice}")
            .setText(R.id.tvGoodSpec, item.specName)
            .setText(R.id.tvGoodAmount, "￥${item.goodsPrice }")
            .setText(R.id.tvGoodCount, "x${item.goodsNumber}")
            .getView<ImageView>(R.id.ivGood).apply {
                // The position is read when the text changes, and the text goes through a nullable
                // toString, so desc may be null.
                helper.getView<EditText>(R.id.tvOrderGoodsDesc).addTextChangedListener(TextWatcherWrapper {
                    onDescChange.invoke(helper.layoutPosition, it?.toString())
                })
                // this is the ivGood ImageView, the receiver of apply.
                ImageUtils.loadRoundCornerImage(this@OrderGroupAdapter.context, this, item.image)
            }
    }
}
