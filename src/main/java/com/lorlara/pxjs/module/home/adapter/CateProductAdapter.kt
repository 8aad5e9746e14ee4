/*
 * Binds SearchProductEntity rows into the category product list and supports paged loading through
 * the load-more module. Tapping a row opens the product detail page by id. Three child views are
 * registered for child clicks, which are handled outside this class. Each bind fills the name,
 * price, sales, new tag, shop name and image. It then shows either a share-earn amount or a
 * struck-through market price, depending on membership.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.SearchProductEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class CateProductAdapter :
    BaseQuickAdapter<SearchProductEntity, BaseViewHolder>(R.layout.item_cate_product), LoadMoreModule {

    /**
     * Read once when the adapter is built, so the member-only tags below keep this value until a
     * new adapter is created.
     */
    private val isMember: Boolean = AccountManager.isMember()

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return super.addLoadMoreModule(baseQuickAdapter)
    }

    init {
        setOnItemClickListener { _, _, position ->
            val item = data[position]
            ProductDetailActivity.normalProduct(context, item.id)
        }
        // Registering these ids sends their taps to the child click listener instead of the row
        // click listener.
        addChildClickViewIds(
            R.id.tvCateProductShopName,
            R.id.tvCateProductTagMatter,
            R.id.tvCateProductTagShareEarn
        )
    }

    override fun convert(helper: BaseViewHolder, item: SearchProductEntity) {
        helper.setText(R.id.tvCateProductName, item.goodsName)
            .setText(R.id.tvCateProductPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setText(R.id.tvCateProductSale, context.getString(R.string.sale_format, item.saleCount ?: "0"))
            .setGone(R.id.tvCateProductTag, !TextUtils.equals(item.isNew, "1"))
            .setText(R.id.tvCateProductShopName, if (item.shopName.isEmpty()) context.getString(R.string.sell_owner) else item.shopName)
            .getView<ImageView>(R.id.ivCateProduct).also {
                ImageUtils.loadRoundCornerImage(context, it, item.image)
            }
        val tvProductOld = helper.getView<TextView>(R.id.tvCateProductMarketPrice)
        // Rows are recycled, so both branches reset the color and paint flags; otherwise a
        // strike-through from an earlier row would remain. Example: a member with shareEarn "2.5"
        // gets the main color with no strike, while shareEarn "0" falls through to the struck
        // market price.
        if (AccountManager.isMember() && !item.shareEarn.isNullOrEmpty() && item.shareEarn != "0") {
            tvProductOld.setTextColor(ContextCompat.getColor(tvProductOld.context, R.color.colorMain))
            tvProductOld.paint.isAntiAlias = true
            tvProductOld.paint.flags = Paint.ANTI_ALIAS_FLAG
            tvProductOld.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
        } else {
            tvProductOld.setTextColor(ContextCompat.getColor(tvProductOld.context, R.color.colorLightText))
            tvProductOld.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvProductOld.paint.isAntiAlias = true
            tvProductOld.text = SpanUtil.setMoneySymbol(item.marketPrice)
        }
        helper.setVisible(R.id.tvCateProductTagNotMember, !isMember)
            .setGone(R.id.tvCateProductTagMatter, item.shareContent.isNullOrEmpty() && (item.shareImages == null || item.shareImages!!.isEmpty()))
            .setGone(R.id.tvCateProductTagShareEarn, !isMember || item.shareSwitch == null || item.shareSwitch != 1)
    }

}
