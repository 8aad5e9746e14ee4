/*
 * Hosts a mall screen: a collapsing header showing the user's score and, below it, one tab and
 * ViewPager2 page per category returned by moneyMallIndex. onResume requests the index each time
 * the screen comes back, and the scoreMallLiveData observer copies the score and category list
 * into fields. The tab strip and pager adapter are built only once, on the first accepted
 * response, from tabList and requestResult. Both are filled in the same pass, so they share index
 * order. Scrolling the app bar swaps the title row between a transparent and a white style, and
 * two header rows open the exchange and info screens.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.entity.CategoryData
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import kotlinx.android.synthetic.main.activity_member_fc_money.*

class MemberFCMoneyActivity : ViewModelActivity<MemberCenterViewModel>(), View.OnClickListener {

    override fun getLayoutResId(): Int = R.layout.activity_member_fc_money
    // Categories backing the pager; createFragment reads each page's id from here by tab position.
    var requestResult: List<CategoryData> = arrayListOf()
    val tabList = arrayListOf<String>()
    // Guards setMedicalHead so the tabs and adapter are set up only for the first accepted
    // response. Later responses refresh the score and requestResult but not the tab titles.
    var isFirst = true
    // Score string handed to each page when it is created, so pages created later get the latest
    // value.
    var score = ""
    override fun statusTitleBar(): View = titleBar

    override fun initViewModel() {
        viewModel.scoreMallLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.run {
                    data?.run {
                        // A response is skipped if its score matches the text already shown, so a
                        // category change with an unchanged score is not applied. For example,
                        // with "120" shown and a new score of 120, the whole block is skipped.
                        if (this.score.toString() != tv_sign_score.text.toString()) {
                            this@MemberFCMoneyActivity.score = this.score.toString()
                            tv_sign_score.text = this.score.toString()
                            requestResult = this.category
                            if (isFirst) {
                                isFirst = false
                                tabList.clear()
                                category.forEach {
                                    tabList.add(it.name)
                                }
                                setMedicalHead()
                            }
                        }
                    }
                }
            }
        })
    }

    override fun initUI() {
        // Keep the collapsed toolbar at least as tall as the title row once it has been measured
        if (ViewCompat.isLaidOut(ll_title) && !ll_title.isLayoutRequested) {
            toolbarLayout.minimumHeight = ll_title.measuredHeight
        } else {
            // Until ll_title has been measured, wait for its first layout. The listener removes
            // itself, so the height is copied only once.
            ll_title.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    val measuredHeight = ll_title.measuredHeight
                    toolbarLayout.minimumHeight = measuredHeight
                }
            })
        }
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            if (verticalOffset <= -ll_mall_top.height / 2) {
                ll_title.setBackgroundColor(resources.getColor(R.color.colorWhite))
                titleBar.setLeftIcon(R.drawable.ic_arrow_left_black)
                titleBar.setTitleTextColor(R.color.colorDeepText)
                titleBar.setRightTextColor(R.color.colorDeepText)
            } else {
                ll_title.setBackgroundColor(resources.getColor(R.color.transparent))
                titleBar.setLeftIcon(R.drawable.ic_arrow_left_white)
                titleBar.setTitleTextColor(R.color.colorWhite)
                titleBar.setRightTextColor(R.color.colorWhite)
            }
        })
        ll_fc_info.setOnClickListener(this)
        ll_fc_exchange.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the score is reloaded after returning from the exchange or info
        // screens.
        viewModel.moneyMallIndex()
    }

    private fun setMedicalHead() {
        val medicalOrderTopTab = tabLayout
        medicalOrderTopTab.setSelectedTabIndicator(R.drawable.indicator_tab_order)
        medicalOrderTopTab.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                // The selected tab shows a custom view with its title; onTabUnselected removes it
                // so the tab falls back to its plain text.
                val view = layoutInflater.inflate(R.layout.item_fc_tab_selected, null)
                view.findViewById<TextView>(com.raltazo.mvvm.R.id.tvTitle)
                    .text = tabList[tab.position]
                tab.customView = view
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Page count comes from tabList while page data comes from requestResult, so the two must
        // stay the same length.
        viewPager2.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return MemberFCMoneyFragment.newInstance(
                    requestResult[position].id,
                    score
                )
            }

            override fun getItemCount() = tabList.size
        }
        // Attaching the mediator binds tab titles to pages in the same order as tabList.
        TabLayoutMediator(tabLayout, viewPager2) { tab: TabLayout.Tab, position: Int ->
            tab.text = tabList[position]
        }.attach()
    }

    override fun initData() {
    }

    override fun setViewModel(): MemberCenterViewModel =
            ViewModelProvider(
                    this,
                    ViewModelProvider.AndroidViewModelFactory(application)
            )[MemberCenterViewModel::class.java]

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.ll_fc_exchange -> {
                MemberMoneyExchangeActivity.startActivity(this)
            }
            R.id.ll_fc_info -> {
                MemberMoneyInfoActivity.startActivity(this, 0)
            }
            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            // On a RESULT_OK for request 666, onResume is called directly, which runs
            // super.onResume again and re-requests the index to refresh the score.
            666 -> {
                onResume()
            }
            else -> {

            }
        }
    }

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, MemberFCMoneyActivity::class.java)
            context.startActivity(intent)
        }
    }
}
