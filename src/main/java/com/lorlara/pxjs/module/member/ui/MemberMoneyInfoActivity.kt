/*
 * Hosts two swipeable pages of balance records, one for each label in tabList, and each page is a
 * MemberMoneyInfoFragment. The caller's index picks the page shown first. TabLayoutMediator keeps
 * the tabs and the ViewPager2 pages in step, and a tab listener puts a custom title view on
 * whichever tab is selected.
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
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel

class MemberMoneyInfoActivity : ViewModelActivity<MemberCenterViewModel>() {

    companion object {
        /**
         * Index is the zero-based page to open: 0 for the first label, 1 for the second. If the
         * extra is missing, initUI falls back to 0.
         */
        fun startActivity(context: Activity, index: Int) {
            val intent: Intent = Intent(context, MemberMoneyInfoActivity::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    /**
     * Its size sets the page count and its entries supply the tab texts, so adding a label also
     * adds a page.
     */
    val tabList: ArrayList<String> = arrayListOf("收入", "支出")

    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[MemberCenterViewModel::class.java]
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleBar)
    }

    override fun getLayoutResId(): Int = R.layout.activity_member_fc_info

    override fun initUI() {
        // The layout is the FC records screen's: this one lists the money mall's balance.
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.balance_detail))
        val index: Int = intent.getIntExtra("index", 0)
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_order)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }
                // The selected tab gets a newly inflated view showing its label, and
                // onTabUnselected removes it again. So at most one tab carries a custom view at a
                // time.
                val customView = layoutInflater.inflate(R.layout.item_fc_tab_little, null)
                customView.findViewById<TextView>(R.id.tvTitle).text = tabList[tab.position]
                tab.customView = customView

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        findViewById<ViewPager2>(R.id.viewPager2).apply {
            adapter = object : FragmentStateAdapter(this@MemberMoneyInfoActivity) {
                override fun getItemCount(): Int {
                    return tabList.size
                }

                override fun createFragment(position: Int): Fragment {
                    // Fragments receive a one-based type: page 0 requests type 1 and page 1
                    // requests type 2.
                    return MemberMoneyInfoFragment.newInstance(position + 1)
                }
            }
            // The mediator is attached afterwards, so its tab selection starts on this page.
            setCurrentItem(index)
        }
        TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager2)
        ) { tab, position -> tab.text = tabList[position] }.attach()
    }

    /**
     * Left empty because each page fragment loads its own records.
     */
    override fun initData() {
    }
}
