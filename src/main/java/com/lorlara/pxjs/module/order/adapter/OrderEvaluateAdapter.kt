/*
 * Builds a list for rating an order in which goods rows and comment rows are drawn by two separate
 * node providers, chosen per position by entity class. Each comment row gets its own nested
 * three-column picture grid and a text box when its holder is created. Taps on the add tile and on
 * picture delete icons go to the constructor callbacks with the outer row's position. Typed text
 * is written straight back into that row's comment entity.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.adapter.FindPictureAdapter
import com.lorlara.pxjs.module.find.entity.FindPictureEntity
import com.lorlara.pxjs.module.order.vm.EvaluateUICommentEntity
import com.lorlara.pxjs.module.order.vm.EvaluateUIGoodsEntity
import com.lorlara.pxjs.utils.TextWatcherWrapper

/**
 * The adapter never changes the picture lists itself; the host must update the entity and refresh
 * the row after each callback.
 */
class OrderEvaluateAdapter(
    val onAddPicture: (position : Int, remaining: Int) -> Unit,
    val onDeletePicture: (position : Int, childPosition: Int) -> Unit
) : BaseNodeAdapter() {

    companion object {
        val TYPE_PRODUCT = 0
        val TYPE_COMMENT = 1
    }

    init {
        addNodeProvider(EvaluateProductProvider())
        addNodeProvider(EvaluateCommentProvider())
    }

    /**
     * Any node that is not an EvaluateUIGoodsEntity is treated as a comment row.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return if (data[position] is EvaluateUIGoodsEntity) TYPE_PRODUCT else TYPE_COMMENT
    }

    /**
     * This setup runs once per created holder, not on each bind, so every listener reads
     * viewHolder.layoutPosition when the event fires instead of capturing a fixed position.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        if (viewType == TYPE_COMMENT) {
            val recyclerView = viewHolder.getView<RecyclerView>(R.id.rvEvaluate)
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            val adapter =  FindPictureAdapter( 6).apply {
                // Only a tap on the add tile triggers the callback; taps on ordinary pictures do
                // nothing here.
                setOnItemClickListener { _, _, position ->
                    if (data[position].itemType == FindPictureEntity.TYPE_ADD) {
                        onAddPicture(viewHolder.layoutPosition, getRealPictureCount())
                    }
                }
                setOnItemChildClickListener { _, view, position ->
                    if (view.id == R.id.ivPicDelete) {
                        // position is the picture's index inside the nested grid, and
                        // layoutPosition is the outer comment row.
                        onDeletePicture(viewHolder.layoutPosition, position)
                    }
                }
            }
            recyclerView.adapter = adapter

            // The as? cast makes text changes on a row that is not a comment entity a no-op.
            viewHolder.getView<EditText>(R.id.etEvaluate).addTextChangedListener(TextWatcherWrapper {
                (getItem(viewHolder.layoutPosition) as? EvaluateUICommentEntity)?.content = it.toString()
            })
        }
    }
}
