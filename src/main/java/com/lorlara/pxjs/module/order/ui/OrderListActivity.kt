/*
 * Shows a five-tab order list, where a grid of tab labels drives a ViewPager2 of five
 * OrderListFragment pages built from Type values. A tab click stores selectedPosition, redraws the
 * tabs and jumps to that page without animation, and a page change writes its position back to
 * tabAdapter.selectedPosition. initData fills the labels in the same order and opens the tab given
 * by the index extra.
 */
package com.lorlara.pxjs.module.order.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.adapter.OrderListTabAdapter

/**
 * 订单列表界面
 */
class OrderListActivity : BaseActivity() {

    companion object {

        private const val INDEX = "index"

        /**
         * @param index 跳转后选中的<[Type]>位置
         */
        fun open(context: Context, index: Int) {
            // index should be 0..4, matching both the tab labels and the first five Type values.
            context.startActivity(Intent(context, OrderListActivity::class.java).putExtra(INDEX, index))
        }
    }

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleOrderList)

    override fun getLayoutResId(): Int = R.layout.activity_order_list

    private val tabAdapter: OrderListTabAdapter =
        OrderListTabAdapter().apply {
            // Sets the selected tab and then moves the pager without scrolling animation, so one
            // click keeps both views on the same position.
            setOnItemClickListener { _, _, position ->
                selectedPosition = position
                notifyDataSetChanged()
                findViewById<ViewPager2>(R.id.vpOrderList).setCurrentItem(position, false)
            }
        }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvOrderListTab).apply {

            // Five columns fit all five tab labels in one row.
            layoutManager = GridLayoutManager(this@OrderListActivity, 5)

            adapter = tabAdapter
        }

        findViewById<ViewPager2>(R.id.vpOrderList).apply {
            //去掉0号子页面的滑动反馈
            getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
            //设置子页面
            adapter = object : FragmentStateAdapter(this@OrderListActivity) {

                override fun getItemCount(): Int = 5

                override fun createFragment(position: Int): Fragment {
                    // The page position indexes Type.values() directly, so the order of the Type
                    // entries must match the tab label order in initData.
                    return OrderListFragment.newInstance(Type.values()[position].type)
                }
            }

            // Fires for swipes and for setCurrentItem calls, keeping the tab selection in step
            // with the visible page.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    tabAdapter.selectedPosition = position
                }
            })
        }
    }

    override fun initData() {

        val data = mutableListOf(getString(R.string.all),
            getString(R.string.order_non_payment),
            getString(R.string.non_delivery),
            getString(R.string.non_receive),
            getString(R.string.order_complete))

        tabAdapter.setNewData(data)

        // Falls back to the first tab, labelled all, when no index was passed.
        val index = intent.getIntExtra(INDEX, 0)
        tabAdapter.selectedPosition = index
        tabAdapter.notifyDataSetChanged()

        findViewById<ViewPager2>(R.id.vpOrderList).setCurrentItem(index, false)

    }

}
