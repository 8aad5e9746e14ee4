/*
 * Splits a flat list of navigation entries into grid pages. Each page item is a bare RecyclerView
 * built in code and held by a HomeCateViewHolder, and binding copies that page's slice of data
 * into the holder's inner category adapter. setNewData replaces the whole list and redraws every
 * page. A tap on an inner item reaches onCLick through the holder.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.module.home.entity.NavigationEntity
import kotlin.math.min

class HomeBannerCateAdapter(
    private val spanCount:Int,
    private val rowsCount:Int,
    private val onCLick:(NavigationEntity)->Unit
) :
    RecyclerView.Adapter<HomeCateViewHolder>() {

    val data = mutableListOf<NavigationEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeCateViewHolder {
        // Nested scrolling is turned off so the inner grid does not take scroll gestures from the
        // outer list, and the 20dp left padding offsets the first column.
        return HomeCateViewHolder(spanCount, RecyclerView(parent.context).apply {
            isNestedScrollingEnabled = false
            hasFixedSize()
            setPadding(ScreenUtil.dip(context, 20), 0, 0, 0)
            layoutParams =  RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }, onCLick)
    }

    // number of pages, each holding spanCount * rowsCount items
    override fun getItemCount(): Int = (spanCount*rowsCount).let {
        // Ceiling division: with spanCount 5 and rowsCount 2 a page holds 10 entries, so 23
        // entries give 3 pages, 20 give 2 and an empty list gives 0.
        if (data.size%it == 0) data.size/it else data.size/it + 1
    }

    override fun onBindViewHolder(holder: HomeCateViewHolder, position: Int) {
        val size = spanCount*rowsCount
        val list = mutableListOf<NavigationEntity>()
        // collect the items that belong to this page
        data.forEachIndexed { index, navigationEntity ->
            if(index >=size*position && index <min((position +1)*size, data.size)){
                list.add(navigationEntity)
            }
        }
        holder.cateAdapter.setNewData(list)
    }

    /**
     * Replaces the current entries with the given list.
     */
    fun setNewData(list:List<NavigationEntity>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

}
