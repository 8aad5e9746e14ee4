/*
 * Shows the user's team. Three counters (total, added today, added yesterday) are filled from the
 * teamLiveData response that initData requests. A tab strip is paired with a ViewPager2 that pages
 * between MemberTeamFragment instances. tabList drives the page count, the tab labels and the
 * selected tab's custom title, so its order must match the position each fragment is created for.
 * The selected tab swaps in an inflated custom view and loses it again when unselected.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.raltazo.mvvm.R as MvvmR

class MemberNewTeamActivity : ViewModelActivity<MemberCardViewModel>() {

    /**
     * Position 0 is 全部 and position 1 is 直推会员. Adding an entry adds a page and a tab, and the new
     * position is passed to MemberTeamFragment.newInstance.
     */
    val tabList = arrayListOf("全部", "直推会员")

    override fun getLayoutResId(): Int = R.layout.activity_member_new_team

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleBar)
    }

    override fun setViewModel(): MemberCardViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(MemberCardViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.teamLiveData.observe(this, {

            // The counters change only on a SUCCESS response with non-null data; any other status
            // leaves the previous text in place.
            if(it.status == HttpResponseStatus.Status.SUCCESS && it.response != null) {
                val data = it.response?.data
                
                data?.let {
                    // 全部
                    findViewById<TextView>(R.id.tv_team_all).text = it.total.toString()
                    // 今日
                    findViewById<TextView>(R.id.tv_team_add_today).text = it.today.toString()
                    // 昨日
                    findViewById<TextView>(R.id.tv_team_add_yesterday).text = it.yesterday.toString()
                    
                }
            }
        })
    }

    override fun initUI() {
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_order)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view lets the tab fall back to the plain text set by the
                // mediator.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }

                // The view is inflated with no parent, so the root layout params of
                // item_order_tab_selected are not applied, and a fresh view is created on every
                // selection.
                val customView = layoutInflater.inflate(R.layout.item_order_tab_selected, null)
                customView.findViewById<TextView>(MvvmR.id.tvTitle).text = tabList[tab.position]
                tab.customView = customView
            }
        })

        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)
        // The adapter is tied to this activity's lifecycle. With the two items in tabList it
        // reports two pages, at positions 0 and 1.
        viewPager2.adapter = object : FragmentStateAdapter(this@MemberNewTeamActivity) {
            override fun getItemCount(): Int = tabList.size

            override fun createFragment(position: Int): Fragment = MemberTeamFragment.newInstance(position)
        }
        // attach() creates one tab per adapter item and keeps tab selection and page scrolling in
        // step. The adapter must be set before this call, or attach() fails.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById(R.id.viewPager2)) { tab, position ->
            tab.text = tabList[position]
        }.attach()
    }

    override fun initData() {
        viewModel.myTeam()
    }

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, MemberNewTeamActivity::class.java)
            context.startActivity(intent)
        }
    }
}
