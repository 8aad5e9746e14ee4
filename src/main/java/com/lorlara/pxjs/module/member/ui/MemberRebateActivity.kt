/*
 * Shows member rebate records in three swipeable tabs labelled with the all, member_not_rebate and
 * member_rebate strings. initUI gives a ViewPager2 an adapter that hands each position a
 * MemberRebateFragment built with type 0, 1 or 2. A TabLayoutMediator then pairs the tab strip
 * with that pager and gives each tab a custom view whose text matches its page.
 */
package com.lorlara.pxjs.module.member.ui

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

class MemberRebateActivity : BaseActivity() {
    override fun getLayoutResId(): Int =
            R.layout.activity_member_rebate

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleMemberRebate)

    /**
     * These are getters, not stored fields, so each read calls newInstance again; the number
     * passed is the type the fragment later sends to rebateList.
     */
    private val allFragment get() = MemberRebateFragment.newInstance(0)

    private val notRebateFragment get() = MemberRebateFragment.newInstance(1)

    private val rebateFragment get() = MemberRebateFragment.newInstance(2)

    override fun initUI() {
        val viewPager = findViewById<ViewPager2>(R.id.vpMemberRebate)
        // Each request for a page builds a new fragment, as the pager expects.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                // With getItemCount at 3 the positions run 0 to 2; position 2, and any other
                // value, reaches the else branch and gets the type 2 fragment.
                return when (position) {
                    0 -> allFragment
                    1 -> notRebateFragment
                    else -> rebateFragment
                }
            }

            override fun getItemCount(): Int = 3
        }
        // Child 0 of a ViewPager2 is its inner RecyclerView, so this turns off the edge glow when
        // swiping past the first or last page; the ?. skips it if no child exists.
        viewPager.getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
        // attach() has to run after the adapter is set, because the mediator reads the adapter's
        // item count to build one tab per page and calls this block for each position.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabMemberRebate),
            findViewById<ViewPager2>(R.id.vpMemberRebate)
        ) { tab, position ->
            when (position) {
                0 -> {
                    // Each tab inflates its own copy of the layout, since one view cannot sit in
                    // two tabs; only the tvGoods text differs between the branches.
                    tab.customView = layoutInflater.inflate(R.layout.item_collect_goods, null)
                        .apply { findViewById<TextView>(R.id.tvGoods).text = getString(R.string.all) }
                }
                1 -> {
                    tab.customView = layoutInflater.inflate(R.layout.item_collect_goods, null)
                        .apply {
                            findViewById<TextView>(R.id.tvGoods).text = getString(R.string.member_not_rebate)
                        }
                }
                2 -> {
                    tab.customView = layoutInflater.inflate(R.layout.item_collect_goods, null)
                        .apply {
                            findViewById<TextView>(R.id.tvGoods).text = getString(R.string.member_rebate)
                        }
                }
            }
        }.attach()
    }
}
