/*
 * Binds navigation entries exactly like HomeCateAdapter and also fixes each item's width when its
 * holder is created, so five items fit across the screen.
 */
package com.lorlara.pxjs.module.home.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.NavigationEntity
import com.lorlara.pxjs.utils.ImageUtils

class HomeCateAdapter2 :
    BaseQuickAdapter<NavigationEntity, BaseViewHolder>(R.layout.item_home_cate) {

    private var itemWidth = 0

    override fun convert(helper: BaseViewHolder, item: NavigationEntity) {
        val cate = helper.setText(R.id.tvCate, item.name).getView<ImageView>(R.id.ivCate)
        val image = if(item.image.startsWith("http")){
            item.image
        }else{
            "https://app.example${item.image}"
        }
        ImageUtils.loadCircleImage(context, cate, image)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // Five items share the screen width less 120dp. On a 1080px screen at density 3, 120dp is
        // 360px, so each item is (1080 − 360) / 5 = 144px wide.
        itemWidth = (ScreenUtil.getScreenWidth(context)- ScreenUtil.dip(context, 120))/5
        viewHolder.itemView.layoutParams.width = itemWidth
    }
}
