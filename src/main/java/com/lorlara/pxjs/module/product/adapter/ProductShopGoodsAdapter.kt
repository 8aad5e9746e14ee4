/*
 * Shows a shop's goods in a mixed list: type 0 rows are products and type 1 rows lead into the
 * shop. Each row's type comes from its ShopGoodsEntity and picks the layout registered in init,
 * and a click is routed by that same type to the product detail or the shop screen. Only product
 * rows get bound in convert, where the earnings text switches between a commission for members and
 * a struck-through market price.
 */
package com.lorlara.pxjs.module.product.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.product.entity.ShopGoodsEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class ProductShopGoodsAdapter :
    BaseMultiItemQuickAdapter<ShopGoodsEntity, BaseViewHolder>() {
    init {
        addItemType(0, R.layout.item_product_shop_product)
        addItemType(1, R.layout.item_product_shop_enter)

        setOnItemClickListener { adapter, view, position ->
            val data = data[position]
            when (getItemViewType(position)) {
                0 -> {
                    ProductDetailActivity.normalProduct(context, data.id)
                }

                1 -> {
                    // A missing shopName becomes an empty string and a missing shopId becomes 0
                    // before the shop screen opens.
                    ShopActivity.open(context, data.shopName ?: "", data.shopId?.toInt() ?: 0)
                }
            }

        }
    }

    override fun convert(helper: BaseViewHolder, item: ShopGoodsEntity) {
        when (helper.itemViewType) {
            0 -> {
                //商品
                helper.setText(R.id.tvProductTitle, item.goodsName)
                    .setText(R.id.tvProductPrice, SpanUtil.setMoneySymbol(item.price, true))
                    .setVisible(R.id.tvProductTag, TextUtils.equals(item.isNew, "1"))
                ImageUtils.loadRoundCornerImage(
                    context, helper.getView(R.id.ivProduct), item.image
                )

                val tvProductEarn = helper.getView<TextView>(R.id.tvProductEarn)

                // Commission shows only for members when shareEarn is non-null, non-empty and not
                // "0"; for example, a shareEarn of "0" falls to the market price branch.
                if (AccountManager.isMember() && item.shareEarn?.isNotEmpty() == true && item.shareEarn != "0") {
                    tvProductEarn.setTextColor(
                        ContextCompat.getColor(
                            tvProductEarn.context,
                            R.color.colorMain
                        )
                    )
                    // Assigning flags, rather than adding to them, clears any strike-through left
                    // on a recycled view by the other branch.
                    tvProductEarn.paint.flags = Paint.ANTI_ALIAS_FLAG
                    tvProductEarn.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
                } else {
                    tvProductEarn.setTextColor(
                        ContextCompat.getColor(
                            tvProductEarn.context,
                            R.color.colorLightText
                        )
                    )
                    tvProductEarn.paint.apply {
                        // isAntiAlias has to follow this assignment, since setting flags replaces
                        // every bit, including anti-aliasing.
                        flags = Paint.STRIKE_THRU_TEXT_FLAG
                        isAntiAlias = true
                    }

                    tvProductEarn.text = SpanUtil.setMoneySymbol(item.marketPrice)
                }
            }
        }
    }
}
