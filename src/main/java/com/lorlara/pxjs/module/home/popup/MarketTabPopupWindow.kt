/*
 * 商城标签弹框 shows the market categories as a three-column grid in a centered popup, passes the tapped
 * position to select and then closes. The adapter is built in onViewCreated and kept in a field.
 * showPopupWindow loads the current list into it on each show, so callers can reassign list before
 * showing.
 */
package com.lorlara.pxjs.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.MarketCatePopupAdapter
import com.lorlara.pxjs.module.home.entity.NavigationEntity
import razerdp.basepopup.BasePopupWindow

/**
 * 商城标签 弹框
 */
class MarketTabPopupWindow(
    context: Context,
    var list: List<NavigationEntity> = arrayListOf(),
    val select: (Int) -> Unit
) : BasePopupWindow(context) {

    /**
     * Null until onViewCreated sets it; every use is a safe call, so calls made earlier do
     * nothing.
     */
    private var adapter: MarketCatePopupAdapter? = null

    init {
        setPopupGravity(Gravity.CENTER)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_market_tab)
    }

    override fun showPopupWindow() {
        super.showPopupWindow()
        // Reloads after the base show so each display reflects whatever list holds at that moment.
        adapter?.replaceData(list)
    }

    override fun onViewCreated(contentView: View?) {
        contentView?.run {
            findViewById<RecyclerView>(R.id.rvMarketTab)?.apply {
                // 初始化列表
                layoutManager = GridLayoutManager(this@MarketTabPopupWindow.context, 3)
                adapter = MarketCatePopupAdapter().apply {
                    setOnItemClickListener { _, _, position ->
                        select(position)
                        dismiss()
                    }
                }.also {
                    // Qualified with the outer class because inside apply, adapter means the
                    // RecyclerView's own property.
                    this@MarketTabPopupWindow.adapter = it
                }
            }
        }
    }

    fun setSelectedPosition(index: Int): MarketTabPopupWindow {
        // Indexes at or past the list size are ignored; with 5 entries, index 5 changes nothing.
        // Negative indexes are not filtered here.
        if (list.size > index) {
            adapter?.selectPosition(index)
            adapter?.notifyDataSetChanged()
        }
        // Returns itself so the call can be chained before showPopupWindow.
        return this
    }
}
