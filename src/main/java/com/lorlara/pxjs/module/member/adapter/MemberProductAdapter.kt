/*
 * Shows the member's goods as item_member_goods rows and opens the product page for a tapped row,
 * with LoadMoreModule paging in further items. Each row gets a title, price, new-item tag,
 * thumbnail and a struck-through market price.
 */
package com.lorlara.pxjs.module.member.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.MemberListProductEntity
import com.lorlara.pxjs.module.member.ui.MemberProductActivity
import com.lorlara.pxjs.utils.ImageUtils

/**
 * 我的商品
 */
class MemberProductAdapter : BaseQuickAdapter<MemberListProductEntity, BaseViewHolder>(
    R.layout.item_member_goods
), LoadMoreModule {
    init {
        // Looks up the tapped position in the adapter's current data and passes the entity id,
        // converted to Long, to MemberProductActivity.start.
        setOnItemClickListener { _, _, position ->
            val item = data[position]
            MemberProductActivity.start(context, item.id.toLong())
        }
    }

    override fun convert(helper: BaseViewHolder, item: MemberListProductEntity) {
        helper.setText(R.id.tvGoodsTitle, item.goodsName)
            .setText(R.id.tvGoodsPrice, SpanUtil.setMoneySymbol(item.price))
            .setVisible(R.id.tvGoodsTag, TextUtils.equals(item.isNew, "1"))

        val ivGoodsThumb = helper.getView<ImageView>(R.id.ivGoodsThumb)
        ImageUtils.loadImage(context, ivGoodsThumb, item.image)

        val tvSellSpread = helper.getView<TextView>(R.id.tvSellSpread)
        val paint = tvSellSpread.paint
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        tvSellSpread.text = SpanUtil.setMoneySymbol(item.marketPrice)

    }
}
