/*
 * Runs the score mall screen, which has a score header, shortcut buttons to other member screens,
 * and a tab pager of category fragments. Every onResume calls scoreMallIndex. The
 * scoreMallLiveData observer updates the score text and the title bar rule button only when the
 * score changed. On the first changed response it builds the tabs once through setMedicalHead.
 * initUI keeps the collapsing toolbar at least as tall as the title row and recolours the title as
 * the app bar scrolls. requestResult, tabList and score are shared by the observer and the pager
 * adapter.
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
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.member.entity.CategoryData
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import kotlinx.android.synthetic.main.activity_member_fc_mall.*

class MemberFCMallActivity : ViewModelActivity<MemberCenterViewModel>(), View.OnClickListener {

    companion object {
        fun startActivity(context: Activity) {
            context.startActivity(Intent(context, MemberFCMallActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int =
            R.layout.activity_member_fc_mall

    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(this,ViewModelProvider.AndroidViewModelFactory(application)).get(
            MemberCenterViewModel::class.java
        )
    }

    override fun statusTitleBar(): View {
        return titleBar
    }

    // These are the categories from the latest response whose score changed. The pager adapter
    // indexes into this list by tab position.
    var requestResult : MutableList<CategoryData> = arrayListOf()
    // Tab labels are filled only when the tabs are first built. Both the tab callbacks and the
    // adapter's item count read this list.
    val tabList = ArrayList<String>()

    // This flag keeps setMedicalHead, which adds a tab listener and attaches a mediator, from
    // running more than once for this activity.
    var isFirst = true
    // Each category fragment receives this score when the adapter creates it.
    var score = ""

    override fun initViewModel() {
        viewModel.scoreMallLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { response->
                    response.data?.let { data ->
                        if (data.score.toString() != tv_sign_score.text.toString()) {
                            score = data.score.toString()
                            tv_sign_score.text = data.score.toString()
                            findViewById<TitleBar>(R.id.titleBar).showRight(true)
                            findViewById<TitleBar>(R.id.titleBar).setRightClickListener(object :
                                View.OnClickListener {
                                override fun onClick(v: View?) {
                                    WelfareActivity.startActivity(
                                        this@MemberFCMallActivity,
                                        "",
                                        data.rule ?: ""
                                    )
                                }

                            })
                            // requestResult is replaced on every changed score, but the tabs are
                            // built only once. Fragments created later read the new list at the
                            // same positions.
                            requestResult = data.category.toMutableList()
                            if (isFirst) {
                                isFirst = false
                                tabList.clear()
                                requestResult.forEach { data ->
                                    tabList.add(data.name)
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
        // If ll_title is already measured, its height is used at once. Otherwise the height is
        // applied on the first layout change, and the listener then removes itself so it runs only
        // once.
        if (ViewCompat.isLaidOut(ll_title) && !ll_title.isLayoutRequested) {
            toolbarLayout.minimumHeight = ll_title.measuredHeight
        } else {
            ll_title.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    ll_title.removeOnLayoutChangeListener(this)
                    toolbarLayout.minimumHeight = ll_title.measuredHeight
                }

            })
        }
        app_bar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses. For example, when ll_mall_top is 400 pixels tall the threshold is
                // -200, so an offset of -250 switches to the white background with dark icons.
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
            }

        })
        ll_fc_info.setOnClickListener(this)
        ll_fc_exchange.setOnClickListener(this)
        ll_fc_turntable.setOnClickListener(this)
        ll_fc_withdrawal.setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // The index is reloaded on every resume, so the score shown is requested again after the
        // user returns from other screens.
        viewModel.scoreMallIndex()
    }

    /**
     * 分类Tab
     */
    fun setMedicalHead() {
        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_order)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The selected tab gets an inflated custom view whose label comes from tabList
                    // at the same position. onTabUnselected clears that view, so the mediator's
                    // plain text shows again.
                    val customView = layoutInflater.inflate(R.layout.item_fc_tab_selected, null)
                    val tabText = customView.findViewById<TextView>(R.id.tvTitle)
                    tabText.text = tabList[it.position]
                    it.setCustomView(customView)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    it.customView = null
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        // The page count comes from tabList. Each page is built from the category id at the same
        // index in requestResult, together with the current score.
        viewPager2.adapter = object : FragmentStateAdapter(this){
            override fun getItemCount(): Int {
                return tabList.size
            }

            override fun createFragment(position: Int): Fragment {
                return MemberFCMallFragment.newInstance(requestResult[position].id, score)
            }
        }

        // The mediator gives each tab its plain text, and attach links tab selection to pager
        // scrolling.
        TabLayoutMediator(tabLayout, viewPager2, object : TabLayoutMediator.TabConfigurationStrategy{
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = tabList[position]
            }

        }
        ).attach()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_fc_info -> {
                MemberFCInfoActivity.startActivity(this, 0)
            }
            R.id.ll_fc_exchange -> {
                MemberFCExchangeActivity.startActivity(this)
            }
            R.id.ll_fc_turntable -> {
                MemberTurnTableActivity.startActivity(this)
            }
            R.id.ll_fc_withdrawal -> {
                MemberFCWithdrawalActivity.startActivity(this)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored. For request code 666 the index is fetched
        // again through onResume.
        if (RESULT_OK != resultCode) {
            return
        }
        if (requestCode == 666) {
            onResume()
        }
    }
}
