/*
 * Binds one navigation entry into item_home_cate by putting its name in the text view and loading
 * its image as a circle. Paths that do not start with "http" are treated as relative and prefixed
 * with a fixed host.
 */
package com.lorlara.pxjs.module.home.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.NavigationEntity
import com.lorlara.pxjs.utils.ImageUtils

class HomeCateAdapter :
    BaseQuickAdapter<NavigationEntity, BaseViewHolder>(R.layout.item_home_cate) {
    override fun convert(helper: BaseViewHolder, item: NavigationEntity) {
        val cate = helper.setText(R.id.tvCate, item.name).getView<ImageView>(R.id.ivCate)
        val image = if(item.image.startsWith("http")){
            item.image
        }else{
            "https://app.example${item.image}"
        }
        ImageUtils.loadCircleImage(context, cate, image)
    }

}
