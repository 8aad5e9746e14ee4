/*
 * Lists top-level categories in a single-selection column and notifies itemClickCallback with the
 * tapped entry after redrawing the selection.
 */
package com.lorlara.pxjs.module.home.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.CategoryTopEntity

class CategoryAllLeftAdapter : BaseQuickAdapter<CategoryTopEntity, BaseViewHolder>(R.layout.item_cate_left) {

    private var selectedPosition = 0
    var itemClickCallback: CategoryItemCallback? = null

    init {
        setOnItemClickListener { _, _, position ->
            selectedPosition = position
            notifyDataSetChanged()
            itemClickCallback?.leftClick(data[position])
        }
    }

    override fun convert(helper: BaseViewHolder, item: CategoryTopEntity) {
        helper.itemView.isSelected = selectedPosition == helper.layoutPosition
        helper.setText(R.id.tvCateName, item.name)
            .getView<TextView>(R.id.tvCateName).setTextSize(if (selectedPosition == helper.layoutPosition) 14F else 12F)
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

}
