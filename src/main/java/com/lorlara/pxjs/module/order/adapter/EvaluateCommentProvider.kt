/*
 * Renders the comment block of an order evaluation and lets the user pick a rank. convert shows an
 * EvaluateUICommentEntity's text, rank and images. Taps on the three rank views are registered in
 * init and reach onChildClick, which stores the rank on the entity and asks the adapter to rebind
 * that row so convert shows the new selection.
 */
package com.lorlara.pxjs.module.order.adapter

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.adapter.FindPictureAdapter
import com.lorlara.pxjs.module.order.vm.EvaluateUICommentEntity

class EvaluateCommentProvider : BaseNodeProvider() {

    override val itemViewType: Int
        get() = OrderEvaluateAdapter.TYPE_COMMENT

    override val layoutId: Int
        get() = R.layout.item_evaluate_comment

    init {
        addChildClickViewIds(R.id.viewEvaluateGood, R.id.viewEvaluateMiddle, R.id.viewEvaluateBad)
    }

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        (data as? EvaluateUICommentEntity)?.run {
            helper.getView<EditText>(R.id.etEvaluate).run {
                setText(content)
                // Puts the cursor after the last character, for example at index 5 for a
                // five-character comment.
                setSelection(content.length)
            }
            // Ranks 1, 2 and 3 select good, middle and bad. Any other value, such as 0, selects
            // none of them.
            helper.getView<View>(R.id.viewEvaluateGood).isSelected = goodsRank == 1
            helper.getView<View>(R.id.viewEvaluateMiddle).isSelected = goodsRank == 2
            helper.getView<View>(R.id.viewEvaluateBad).isSelected = goodsRank == 3
            helper.getView<RecyclerView>(R.id.rvEvaluate)
                .adapter?.run {
                    // Images are refreshed only when the nested list already holds a
                    // FindPictureAdapter.
                    if (this is FindPictureAdapter) {
                        replaceData(imageList)
                    }
                }
        }
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        (data as? EvaluateUICommentEntity)?.run {
            when(view.id) {
                R.id.viewEvaluateGood -> {
                    goodsRank = 1
                }
                R.id.viewEvaluateMiddle -> {
                    goodsRank = 2
                }
                R.id.viewEvaluateBad -> {
                    goodsRank = 3
                }
            }
            // Skips the refresh when position is -1, RecyclerView's no-position value.
            if (position > -1) getAdapter()?.notifyItemChanged(position)
        }
    }
}
