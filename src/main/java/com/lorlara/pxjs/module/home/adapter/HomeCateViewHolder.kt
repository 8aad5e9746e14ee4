/*
 * Holds one page of the category grid. The item view must be a RecyclerView, which init gives a
 * spanCount-column grid backed by this holder's own HomeCateAdapter. Tapping an inner item looks
 * up the entry at that position and passes it to onCLick.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.pxjs.module.home.entity.NavigationEntity

class HomeCateViewHolder(
    private val spanCount:Int,
    view:View,
    val onCLick:(NavigationEntity)->Unit
) :
    RecyclerView.ViewHolder(view) {
    val cateAdapter = HomeCateAdapter().apply {
        setOnItemClickListener { _, _, position ->
            onCLick.invoke(data[position])
        }
    }

    init {
        (itemView as RecyclerView).apply {
            layoutManager = GridLayoutManager(context, spanCount)
            adapter = cateAdapter
        }
    }


}
