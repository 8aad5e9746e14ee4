/*
 * FAQ list in which at most one answer is shown; selectedPosition holds the open row, or -1 when
 * none is open.
 */
package com.lorlara.pxjs.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.entity.ProblemEntity

class ProblemAdapter : BaseQuickAdapter<ProblemEntity, BaseViewHolder>(R.layout.item_product_problem) {

    private var selectedPosition = 0

    init {
        setOnItemClickListener { _, _, position ->
            selectedPosition = if (selectedPosition == position) -1 else position
            notifyDataSetChanged()
        }
        // Overrides the initial 0, so all answers start collapsed.
        selectedPosition = -1
    }

    override fun convert(helper: BaseViewHolder, item: ProblemEntity) {
        helper.setText(R.id.tvProblem, item.title)
                .setText(R.id.tvAnswer, item.content)
                .setGone(R.id.tvAnswer, selectedPosition != helper.adapterPosition)
                .itemView.isSelected = selectedPosition == helper.adapterPosition
    }
}
