/*
 * Binds the same item_member_fc card as MemberFCAdapter, but its price line labels the score part
 * 余额 instead of 积分.
 */
package com.lorlara.pxjs.module.member.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.ScoreMallListData
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.RxTextTool

class MemberMoneyAdapter : BaseQuickAdapter<ScoreMallListData, BaseViewHolder>(R.layout.item_member_fc) {

    override fun convert(helper: BaseViewHolder, item: ScoreMallListData) {

        ImageUtils.loadImage(context,helper.getView<ImageView>(R.id.img_mall_bg),item.image)
        helper.setText(R.id.tv_mall_title,item.goods_name)
            .setText(R.id.tv_mall_integral,item.price_text)

        val textView=helper.getView<TextView>(R.id.tv_mall_integral)
        // For goods_score 100 and goods_price 9.9 this yields "100余额+ 9.9元", with each unit label
        // halved by the setProportion that follows it. This line replaces the price_text set
        // above.
        RxTextTool.getBuilder("")
            .append(item.goods_score)
            .append("余额")
            .setProportion(0.5f)
            .append("+ "+item.goods_price)
            .append("元")
            .setProportion(0.5f)
            .into(textView)
    }
}
