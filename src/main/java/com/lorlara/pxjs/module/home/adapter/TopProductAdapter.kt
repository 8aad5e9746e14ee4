/*
 * Lists best-selling products with a title, price, sold count, a sold-share progress bar and a
 * secondary price line, and supports load-more paging. Tapping a row opens the normal product
 * detail screen for that item's id. The secondary line shows share earnings to members when a
 * value is present; otherwise it shows the market price struck through.
 */
package com.lorlara.pxjs.module.home.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.SellEntity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.utils.ImageUtils

class TopProductAdapter : BaseQuickAdapter<SellEntity, BaseViewHolder>(R.layout.item_home_sell), LoadMoreModule {
    init {
        // The item is looked up by adapter position when the click happens, so it matches the data
        // as it stands at tap time.
        setOnItemClickListener { _, _, position ->
            val entity = getItem(position)
            ProductDetailActivity.normalProduct(context, entity.id)
        }
    }

    /**
     * For example, 30 sold and 70 in stock gives 30/100*100 = 30, which feeds both the percent
     * label and the progress bar. toInt truncates, so 29.9 shows as 29.
     */
    override fun convert(helper: BaseViewHolder, item: SellEntity) {
        // share of sold units in percent
        val f: Float = item.salesSum .toFloat() / (item.salesSum + item.storeCount)*100
        val imageView = helper.setText(R.id.tvSellTitle, item.goodName)
            .setText(R.id.tvSellPrice, SpanUtil.setMoneySymbol(item.price, true))
            .setText(R.id.tvSellCount, String.format(context.getString(R.string.sell_count), item.salesSum))
            .setText(R.id.tvSellProgress, String.format(context.getString(R.string.sell_percent), f.toInt()))
            .getView<ImageView>(R.id.ivSellThumb)

        ImageUtils.loadImage(context, imageView, item.image)
        val progressBar = helper.getView<ProgressBar>(R.id.pbSellProgress)
        progressBar.progress = f.toInt()
        val textView = helper.getView<TextView>(R.id.tvSellSpread)
        // A shareEarn of "0" is treated like an empty value, so zero earnings fall back to the
        // market price branch.
        if (AccountManager.isMember() && item.shareEarn.isNotEmpty() && item.shareEarn != "0") {
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.colorMain))
            // The flags are assigned, not added, which clears any strike-through that the other
            // branch left on a recycled view.
            textView.getPaint().flags = Paint.ANTI_ALIAS_FLAG
            textView.text = SpanUtil.setPrefixMoneyStr(money = item.shareEarn)
        } else {
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.colorLightText))
            textView.getPaint().flags = Paint.STRIKE_THRU_TEXT_FLAG
            textView.getPaint().isAntiAlias = true
            textView.text = SpanUtil.setMoneySymbol(item.marketPrice)
        }
    }
}
