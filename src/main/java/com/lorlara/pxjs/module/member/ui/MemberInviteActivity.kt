/*
 * Hosts two tabs in a ViewPager2, each a MemberInviteFragment built with a type argument: 0 for
 * the first tab and 1 for the second. TabLayoutMediator ties the TabLayout to the pager. It gives
 * each tab a custom view inflated from the same item layout, differing only in its string.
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

class MemberInviteActivity : BaseActivity() {
    private val layoutResId = R.layout.activity_member_invite

    /**
     * This is a getter, not a stored value: every read creates a new fragment with type 0.
     */
    private val registerFragment
        get() = MemberInviteFragment.newInstance(0)

    private val openFragment
        get() = MemberInviteFragment.newInstance(1)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleMemberInvite)

    override fun getLayoutResId(): Int = layoutResId

    override fun initUI() {
        findViewById<ViewPager2>(R.id.vpMemberInvite).apply {
            // Child 0 is the pager's inner view, and setting it to never over-scroll removes the
            // edge effect. The safe call skips this when there is no child.
            getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
            // Each request for a position builds a new fragment, as the pager expects.
            adapter = object : FragmentStateAdapter(this@MemberInviteActivity) {
                // The count must stay at two to match the positions handled in createFragment and
                // in the tab mediator.
                override fun getItemCount(): Int = 2

                override fun createFragment(position: Int): Fragment {
                    // Any position other than 0 falls to the type 1 fragment.
                    return when (position) {
                        0 -> registerFragment
                        else -> openFragment
                    }
                }
            }
            TabLayoutMediator(
                this@MemberInviteActivity.findViewById<TabLayout>(R.id.tabMemberInvite),
                this@MemberInviteActivity.findViewById(R.id.vpMemberInvite)
            ) { tab, position ->
                when (position) {
                    0 -> {
                        // Inflating with a null parent means the item layout's root layout params
                        // are not applied.
                        val tabView = layoutInflater.inflate(R.layout.item_collect_goods, null)
                        tabView.findViewById<TextView>(R.id.tvGoods).text =
                            getString(R.string.register)
                        tab.customView = tabView
                    }
                    1 -> {
                        val tabView = layoutInflater.inflate(R.layout.item_collect_goods, null)
                        tabView.findViewById<TextView>(R.id.tvGoods).text =
                            getString(R.string.register_and_open)
                        tab.customView = tabView
                    }
                }
            }.attach()
        }
    }
}
