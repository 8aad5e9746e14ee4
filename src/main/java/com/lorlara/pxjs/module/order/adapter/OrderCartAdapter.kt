/*
 * Lists one card per shop on the order page, with the shop, freight, coupon, buyer note, count,
 * totals, discounts and a nested goods list. Each holder is wired once in onItemViewHolderCreated
 * with its goods adapter and a note watcher. After that, convert only refills texts and swaps
 * goods data, and note edits go to onDescChange with the row position.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.CartEntity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.TextWatcherWrapper

class OrderCartAdapter(private val onDescChange: (position: Int, desc: String?) -> Unit) :
    BaseQuickAdapter<CartEntity, OrderShopViewHolder>(R.layout.item_order_shop) {

    init {
        addChildClickViewIds(R.id.viewSelectShopCoupon)
    }

    override fun convert(helper: OrderShopViewHolder, item: CartEntity) {
        val view = helper.setText(R.id.tvOrderShopName, item.shopName)
            .setText(
                R.id.tvOrderFreight,
                when {
                    // Free freight shows the freight_free string. Otherwise the freight amount is
                    // passed through SpanUtil.setMoneySymbol.
                    item.isFreeFreight -> {
                        context.getString(R.string.freight_free)
                    }
                    else -> SpanUtil.setMoneySymbol(item.freight.toString())
                }
            )
            .setText(R.id.tvOrderShopCoupon, if (item.selectCoupon == null) "" else item.selectCoupon!!.name)
            .setText(R.id.tvOrderGoodsDesc, item.orderDesc)
            .setText(R.id.tvOrderShopGoodsCount, "共" + item.shopTotalNum + "件，小计")
            .setText(R.id.tvOrderShopAmount, SpanUtil.setMoneySymbol(item.useCouponTotalPrice.toString()))
            .setText(R.id.tvKnockPrice, "-" + SpanUtil.setMoneySymbol(item.knock_price.toString()))
            .setGone(R.id.viewCut, !AccountManager.isMember || (item.cutPrice.isNullOrEmpty() || item.cutPrice.toDouble() <= 0))
            .setText(R.id.tvOrderSave, item.cutPrice)
            .getView<ImageView>(R.id.ivOrderShop)
        ImageUtils.loadCircleImage(context, view, item.shopImg)

        helper.goodsAdapter.replaceData(item.goodsList)
    }

    override fun onItemViewHolderCreated(viewHolder: OrderShopViewHolder, viewType: Int) {
        viewHolder.getView<RecyclerView>(R.id.rvOrderGoods)
            .run {
                layoutManager = LinearLayoutManager(context)
                adapter = viewHolder.goodsAdapter
            }

        viewHolder.getView<EditText>(R.id.tvOrderGoodsDesc)
            .addTextChangedListener(TextWatcherWrapper {
                // layoutPosition is read when the text changes, so a recycled holder reports the
                // row it currently shows.
                onDescChange(viewHolder.layoutPosition, it?.toString())
            })
    }
}
