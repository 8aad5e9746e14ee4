/*
 * Sets the horizontal spacing of single-span items in a RecyclerView laid out by a
 * GridLayoutManager, giving edge columns an outer margin and inner columns an inner gap. Each call
 * computes one column's content width from the parent's measured width, then assigns left and
 * right space by column index. The space goes either into the item view's own padding or into the
 * decoration offsets, depending on the padding flag. Top and bottom are always zero.
 */
package com.lorlara.pxjs.utils

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(
    private val outDecorationPadding: Int,
    private val inDecorationPadding: Int,
    private val padding: Boolean = false
    ) : RecyclerView.ItemDecoration(){

    /**
     * Scratch value rewritten on every getItemOffsets call; nothing else reads it.
     */
    private var realItemWidth: Int = 0

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Any other layout manager makes the cast yield null, so no spacing is applied.
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager
        if (gridLayoutManager != null){
            val spanSizeLookup = gridLayoutManager.spanSizeLookup
            val itemPosition = gridLayoutManager.getPosition(view)
            val spanSize = spanSizeLookup.getSpanSize(itemPosition)
            val spanCount = gridLayoutManager.spanCount
            // Items spanning more than one column get no spacing from this decoration.
            if (spanSize == 1) {
                // Example with width 1080, outer 30, inner 20 and 3 columns: (1080 - 60 - 40) / 3
                // = 326, each cell is 1080 / 3 = 360, leaving 34 of spare space per cell.
                realItemWidth = (parent.measuredWidth - outDecorationPadding * 2 - inDecorationPadding * (spanCount - 1)) / spanCount
                val spanIndex = spanSizeLookup.getSpanIndex(itemPosition, spanCount)
                // Branches are tried in order, so with one column index 0 takes the first branch
                // and gets the outer margin on both sides.
                when (spanIndex){
                    0 -> {
                        // With the 3-column example the first column gets left 30 and right 34 -
                        // 30 = 4.
                        if (padding){
                            view.setPadding(
                                outDecorationPadding,
                                0,
                                parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding,
                                0
                            )
                        }else{
                            outRect.set(
                                outDecorationPadding,
                                0,
                                parent.measuredWidth / spanCount - realItemWidth - outDecorationPadding,
                                0
                            )
                        }
                    }
                    // Mirror of the first column: in the example left 4, right 30.
                    spanCount - 1 -> {
                        if (padding){
                            view.setPadding(
                                parent.measuredWidth/ spanCount - realItemWidth - outDecorationPadding,
                                0,
                                outDecorationPadding,
                                0
                            )
                        }else{
                            outRect.set(
                                parent.measuredWidth/ spanCount - realItemWidth - outDecorationPadding,
                                0,
                                outDecorationPadding,
                                0
                            )
                        }
                    }
                    else -> {
                        // Middle columns split the spare space evenly, 34 / 2 = 17 per side in the
                        // example, so the gap beside column 0 is 4 + 17 = 21.
                        if (padding){
                            view.setPadding(
                                (parent.measuredWidth/ spanCount - realItemWidth)/2,
                                0,
                                (parent.measuredWidth/ spanCount - realItemWidth)/2,
                                0
                            )
                        }else{
                            outRect.set(
                                (parent.measuredWidth/ spanCount - realItemWidth)/2,
                                0,
                                (parent.measuredWidth/ spanCount - realItemWidth)/2,
                                0
                            )
                        }
                    }
                }
            }
        }
    }
}
