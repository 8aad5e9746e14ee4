/*
 * Binds one spec value as button text and copies item.selected onto the view's selected state, so
 * a selection change shows only after the row is rebound.
 */
package com.lorlara.pxjs.module.product.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.entity.SpecValueEntity

class ProductSpecValueAdapter :
    BaseQuickAdapter<SpecValueEntity, BaseViewHolder>(R.layout.item_product_spec_value) {
    override fun convert(helper: BaseViewHolder, item: SpecValueEntity) {
        helper.setText(R.id.btnSpecValue, item.value).getView<TextView>(R.id.btnSpecValue).isSelected = item.selected
    }
}
