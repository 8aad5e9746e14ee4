/*
 * Binds each GroupProduct into the item_group_list row for a paged, load-more list. mType picks
 * the action label, and membership plus share_earn pick how the market price line is drawn. Rows
 * are recycled, so both branches reset the same view properties.
 */
package com.lorlara.pxjs.module.group.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.group.entity.GroupProduct
import com.lorlara.pxjs.utils.ImageUtils

class GroupListAdapter(var mType: Int = TYPE_GROUP) : BaseQuickAdapter<GroupProduct, BaseViewHolder>(R.layout.item_group_list), LoadMoreModule {
    companion object {
        /**
         * Any mType other than this value shows the second action label.
         */
        val TYPE_GROUP = 1
    }

    override fun convert(helper: BaseViewHolder, item: GroupProduct) {
        // The people tag text is set even when people is null, but that view is then hidden.
        helper.setText(R.id.tvCateProductName, item.goods_name)
            .setVisible(R.id.tvCateProductTag, item.is_new)
            .setVisible(R.id.tvCateProductTag_second, item.people != null)
            .setText(R.id.tvCateProductTag_second, "${item.people}人拼")
            .setText(R.id.tvCateProductTagSecond, if (mType == TYPE_GROUP) "立即开团" else "立即抢购")
            .setText(R.id.tvCateProductPrice, "￥${if (item.group_price != null) item.group_price else item.price}/")

        val product = helper.getView<ImageView>(R.id.ivCateProduct)
        val marketPrice = helper.getView<TextView>(R.id.tvCateProductMarketPrice)
        // An empty share_earn or "0" counts as no earnings, so members fall back to the market
        // price.
        if (AccountManager.isMember() && item.share_earn.isNotEmpty() && item.share_earn != "0") {
            // members see their share earnings instead of the struck-through market price
            marketPrice.setTextColor(ContextCompat.getColor(marketPrice.context, R.color.colorPrimary))
            // Assigning the flags replaces them all, which clears the strike-through a recycled
            // row may carry.
            marketPrice.paint.flags = Paint.ANTI_ALIAS_FLAG
            marketPrice.text = "赚${item.share_earn}"
        } else {
            marketPrice.setTextColor(ContextCompat.getColor(marketPrice.context, R.color.colorLightText))
            // This assignment drops anti-aliasing, so the next line adds it back.
            marketPrice.paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG)
            marketPrice.paint.isAntiAlias = true
            marketPrice.text = "￥${item.market_price}"
        }
        ImageUtils.loadRoundCornerImage(context, product, item.image)
    }
}
