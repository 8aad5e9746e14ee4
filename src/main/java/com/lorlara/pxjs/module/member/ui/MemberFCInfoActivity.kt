/*
 * Shows two tabs over a ViewPager2, with each page a MemberFCInfoFragment, starting on the page
 * given by the "index" extra (0 when absent). TabLayoutMediator gives each tab plain text. The
 * selection listener swaps in an inflated custom title view for the selected tab and clears it
 * again when that tab is deselected.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import kotlinx.android.synthetic.main.activity_member_fc_info.*

class MemberFCInfoActivity : ViewModelActivity<MemberCenterViewModel>() {
    companion object {
        fun startActivity(context: Activity, index: Int) {
            val intent = Intent(context, MemberFCInfoActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    // Its size sets the page count, and its entries supply both the tab text and the custom-view
    // titles by position.
    val tabList = arrayListOf("收入", "支出")

    override fun getLayoutResId(): Int {
        return R.layout.activity_member_fc_info
    }

    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )
            .get(MemberCenterViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return titleBar
    }

    override fun initUI() {
        val index = intent.getIntExtra("index", 0)
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_order)
        // The listener is added before the mediator attaches, so the tab selected for the starting
        // page also receives its custom view.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                val view = layoutInflater.inflate(R.layout.item_fc_tab_little, null)
                val tvTitle = view.findViewById<TextView>(com.raltazo.mvvm.R.id.tvTitle)
                tvTitle.text = tabList[tab.position]
                tab.customView = view
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return tabList.size
            }

            override fun createFragment(position: Int): Fragment {
                // Each fragment gets a one-based argument: the first tab creates newInstance(1)
                // and the second creates newInstance(2).
                val fragment = MemberFCInfoFragment.newInstance(position + 1)
                return fragment
            }

        }
        // This is set before attach so the mediator selects the matching tab; ViewPager2 clamps an
        // out-of-range index, e.g. 5 becomes 1.
        viewPager2.currentItem = index
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            tab.text = tabList[position]
        }.attach()
    }

    // No request is made here; the activity only sets up the tabs and their pages.
    override fun initData() {

    }
}
