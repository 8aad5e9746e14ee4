/*
 * Lists product spec groups, and each row holds a nested, wrapping list of that group's values.
 * The nested adapter lives in SpecViewHolder and is attached once, when the holder is created.
 */
package com.lorlara.pxjs.module.product.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.entity.SpecEntity

class ProductSpecAdapter(private val valueClickListener: OnSpecValueClickListener) :
    BaseQuickAdapter<SpecEntity, SpecViewHolder>(R.layout.item_product_spec) {
    override fun convert(helper: SpecViewHolder, item: SpecEntity) {
        helper.setText(R.id.tvProductSpecType, item.name)
        // Stored on each bind because recycled holders move between positions; a value click
        // reports this index along with the value's position.
        helper.currentSpecIndex = helper.adapterPosition
        helper.valueClickListener = this.valueClickListener
        helper.adapter.replaceData(item.specValue)
    }

    override fun onItemViewHolderCreated(viewHolder: SpecViewHolder, viewType: Int) {
        //设置规格值列表
        val rvSpecValue = viewHolder.getView<RecyclerView>(R.id.rvSpec)
        rvSpecValue.layoutManager = FlexboxLayoutManager(rvSpecValue.context)
        rvSpecValue.adapter = viewHolder.adapter
    }
}
