/*
 * Opens a screen that splits a goods item's comments across four swipeable tabs. open passes the
 * goods id in the intent, and the pager builds one CommentListFragment per tab from that id. Each
 * tab's position is also used as the fragment's comment type. TabLayoutMediator then labels the
 * tabs in the same position order.
 */
package com.lorlara.pxjs.module.product.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R

class ProductCommentListActivity : BaseActivity() {

    companion object {

        internal const val GOODS_ID = "goodsId"

        fun open(activity: Activity, goodsId: Long) {
            val intent = Intent(activity, ProductCommentListActivity::class.java).putExtra(GOODS_ID, goodsId)
            activity.startActivity(intent)
        }
    }

    override fun statusTitleBar(): View? = findViewById<TitleBar>(R.id.titleCommentList)

    override fun getLayoutResId(): Int = R.layout.activity_product_comment

    override fun initUI() {
        findViewById<ViewPager2>(R.id.vpCommentList).apply {
            adapter = object : FragmentStateAdapter(this@ProductCommentListActivity) {
                // Four pages match the four labels chosen in the mediator below.
                override fun getItemCount(): Int = 4
                // The position is passed as the type, so position 2 (middle) requests type 2. A
                // missing extra gives goods id 0.
                override fun createFragment(position: Int): Fragment =
                    CommentListFragment.newInstance(intent.getLongExtra(GOODS_ID, 0), position)
            }
        }.also {
            // ViewPager2's first child is its internal RecyclerView, so this turns off overscroll
            // glow at the page edges.
            it.getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
        }
        // The pager's adapter is set above, before attach runs, because attaching reads the page
        // count to create tabs.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabCommentList),
            findViewById(R.id.vpCommentList)
        ) { tab, position ->
            val view = layoutInflater.inflate(R.layout.item_collect_goods, null)
            view.findViewById<TextView>(R.id.tvGoods).apply {
                // Position 0 falls to the else branch and is labelled as all comments.
                text = when (position) {
                    1 -> getString(R.string.evaluate_good)
                    2 -> getString(R.string.evaluate_middle)
                    3 -> getString(R.string.evaluate_bad)
                    else -> getString(R.string.all)
                }
            }
            tab.customView = view
        }.attach()

    }
}
