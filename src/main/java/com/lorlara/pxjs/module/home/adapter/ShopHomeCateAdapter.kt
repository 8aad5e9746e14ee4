/*
 * Shows a shop's categories as circular images with names, each a quarter of the screen wide, and
 * opens the shop-scoped product list for a tapped category. shopId is set from outside and read
 * only at click time. It must be assigned before a tap, or the default 0 is passed on.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.ShopCateEntity
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.utils.ImageUtils

class ShopHomeCateAdapter : BaseQuickAdapter<ShopCateEntity, BaseViewHolder>(R.layout.item_shop_cate) {

    var shopId = 0

    init {
        setOnItemClickListener { _, _, position ->
            val cate = this.data[position]
            // Passes the category's name and id along with the adapter's current shopId.
            ProductListActivity.shopOpen(this.context, cate.name, this.shopId, cate.id)
        }
    }

    override fun convert(helper: BaseViewHolder, item: ShopCateEntity) {
        helper.setText(R.id.tvCate, item.name)
            .getView<ImageView>(R.id.ivCate)
            .also { img ->
                ImageUtils.loadCircleImage(context, img, item.image)
            }
    }

    // Four categories fit across the screen
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        // The width is set once per created holder, not in convert. On a 1080-pixel screen each
        // item is 270 pixels, and integer division drops any remainder.
        viewHolder.getView<View>(R.id.root).layoutParams.width = ScreenUtil.getScreenWidth(context) / 4
    }
}
