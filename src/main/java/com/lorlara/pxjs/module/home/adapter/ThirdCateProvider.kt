/*
 * Draws third-level category tiles, each with a name and a rounded-corner image. On tap it opens
 * the product list for that category, using the category's name and id. Nodes that are not
 * CategoryThirdEntity are neither bound nor acted on when clicked.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.CategoryThirdEntity
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.utils.ImageUtils

class ThirdCateProvider : BaseNodeProvider() {
    /**
     * This equals CategoryAllRightAdapter.TYPE_THIRD, so the node adapter sends that adapter's
     * third-level nodes to this provider.
     */
    override val itemViewType: Int
        get() = CategoryAllRightAdapter.TYPE_THIRD
    override val layoutId: Int
        get() = R.layout.item_cate_third

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        if (data is CategoryThirdEntity) {
            val entity = data as CategoryThirdEntity
            val imageView = helper.setText(R.id.tvCate, entity.name).getView<ImageView>(R.id.ivCate)
            ImageUtils.loadRoundCornerImage(context, imageView, entity.image)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        if (data is CategoryThirdEntity) {
            val entity = data as CategoryThirdEntity
            ProductListActivity.categoryOpen(context, entity.name, entity.id)
        }
    }
}
