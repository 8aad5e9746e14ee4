/*
 * Shows a four-tab order list: a four-column grid of tab labels sits above a ViewPager2 whose
 * pages are GroupOrderListFragment instances, one per Type value in declaration order. A tab tap
 * sets the tab adapter's selectedPosition, redraws the tabs and jumps the pager without animation;
 * a page swipe writes the new position back to selectedPosition. initData fills the labels and
 * then opens the page named by the launch extra.
 */
package com.lorlara.pxjs.module.order.ui.group

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.adapter.OrderListTabAdapter

class GroupOrderListActivity : BaseActivity() {
    override fun statusTitleBar(): View? = findViewById<TitleBar>(R.id.titleOrderList)

    private val tabAdapter = OrderListTabAdapter()
    override fun getLayoutResId(): Int = R.layout.activity_order_list

    companion object {
        private const val INDEX = "index"
        /**
         * The index is used as both the tab position and the page position, so it should fall
         * within 0..3 to match the four pages.
         */
        fun open(context: Context, index: Int) {
            val intent =
                Intent(context, GroupOrderListActivity::class.java).putExtra(INDEX, index)
            context.startActivity(intent)
        }
    }

    /**
     * The listener is registered at construction, before any layout exists; findViewById inside it
     * only runs on a tap, after the layout is set.
     */
    init {
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabAdapter.selectedPosition = position
            tabAdapter.notifyDataSetChanged()
            findViewById<ViewPager2>(R.id.vpOrderList).setCurrentItem(position, false)
        }
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvOrderListTab).apply {
            layoutManager = GridLayoutManager(this@GroupOrderListActivity, 4)
            adapter = tabAdapter
        }
        val vp: ViewPager2 = findViewById(R.id.vpOrderList)
        // The first child of a ViewPager2 is its internal RecyclerView, so this turns off the edge
        // glow on the pages.
        vp.getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
        vp.adapter = object : FragmentStateAdapter(this) {
            // The count 4 matches both the four Type values and the four tab labels.
            override fun getItemCount(): Int = 4
            override fun createFragment(position: Int): GroupOrderListFragment {
                // Page position maps to Type by ordinal, for example 0 gives ALL and 3 gives FAIL.
                return GroupOrderListFragment.newInstance(Type.values()[position].type)
            }
        }
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabAdapter.selectedPosition = position
            }
        })

    }

    override fun initData() {
        // The label order must follow Type's declaration order, since both the tab and the page
        // are chosen by the same position.
        val list = mutableListOf(
            getString(R.string.all),
            getString(R.string.group_ing),
            getString(R.string.group_success),
            getString(R.string.group_fail)
        )

        tabAdapter.setNewData(list)

        // With no extra, index 0 opens the "all" tab.
        val index = intent.getIntExtra(INDEX, 0)
        tabAdapter.selectedPosition = index
        tabAdapter.notifyDataSetChanged()
        findViewById<ViewPager2>(R.id.vpOrderList).setCurrentItem(index, false)

    }

}
