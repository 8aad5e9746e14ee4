/*
 * Shows a row of sort options with exactly one selected at a time, and reports each effective tap
 * to sortCallback. Sortable entries show an order arrow whose icon reflects selection and
 * direction. Tapping the selected sortable entry toggles its direction.
 */
package com.lorlara.pxjs.module.home.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.CateSortUIEntity

class CateSortAdapter : BaseQuickAdapter<CateSortUIEntity, BaseViewHolder>(R.layout.item_cate_sort) {

    /**
     * Starts at 0, so the first entry counts as selected before any tap; getSelectSort therefore
     * needs a non-empty list.
     */
    private var selectedPosition = 0
    var sortCallback: SortCallback? = null

    init {
        setOnItemClickListener { _, _, position ->
            // Tapping the selected sortable entry flips its order; a selected non-sortable entry is ignored
            if (selectedPosition == position && data[position].canSort) {
                data[position].sortAsc = !data[position].sortAsc
            } else if (selectedPosition == position && !data[position].canSort) {
                return@setOnItemClickListener
            }
            this.selectedPosition = position
            notifyDataSetChanged()
            // Example: if entry 1 is selected and ascending, tapping it again flips it to
            // descending and calls sort with that entry. Tapping entry 2 instead selects it and
            // keeps whatever direction it had before.
            sortCallback?.sort(data[position])
        }
    }

    override fun convert(helper: BaseViewHolder, item: CateSortUIEntity) {
        helper.setText(R.id.tvSortName, item.name)
            .setGone(R.id.ivSortOrder, !item.canSort)
            .getView<ImageView>(R.id.ivSortOrder)
            .also {
                helper.itemView.isSelected = (selectedPosition == helper.layoutPosition)

                if (item.canSort) {
                    if (selectedPosition != helper.layoutPosition) {
                        it.setImageResource(R.drawable.ic_cate_sort_default)
                    } else if (item.sortAsc) {
                        it.setImageResource(R.drawable.ic_cate_sort_asc)
                    } else {
                        it.setImageResource(R.drawable.ic_cate_sort_desc)
                    }

                }
            }
    }

    fun getSelectSort(): CateSortUIEntity {
        return data[selectedPosition]
    }

}
