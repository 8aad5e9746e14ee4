/*
 * Shows the member's awards in a two-column grid with pull-to-refresh and load-more, and lets the
 * user claim an award by picking a delivery address. Tapping an item's get button stores that
 * award and opens the address picker with request code 100. The returned address id and the stored
 * award id are then passed to lotteryReceive. Award pages arrive through awardLiveData, and the
 * claim outcome through baseLiveData, which shows the server message as a toast.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberAwardAdapter
import com.lorlara.pxjs.module.member.entity.AwardData
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import kotlinx.android.synthetic.main.activity_member_award.*

class MemberAwardActivity : ViewModelActivity<MemberCenterViewModel>() {

    // Set on every get-button tap, even when no claim starts. onActivityResult reads it after the
    // address picker returns, so it must still hold the tapped award at that point.
    private var awardData: AwardData? = null

    private val mAdapter = MemberAwardAdapter().apply {
        addChildClickViewIds(R.id.tv_award_get)
        setOnItemChildClickListener { _, _, position ->
            awardData = data[position]
            awardData?.run {
                // Only items whose status is 0 open the address picker; for any other status the
                // tap only updates awardData.
                if (status != 0) return@run
                AddressManagerActivity.selectAddress(this@MemberAwardActivity, 100)
            }
        }
    }

    override fun setViewModel(): MemberCenterViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MemberCenterViewModel::class.java)

    override fun statusTitleBar(): View = titleBar

    override fun getLayoutResId(): Int = R.layout.activity_member_award

    override fun initViewModel() {
        viewModel?.apply {
            awardLiveData.observe(this@MemberAwardActivity, Observer {
                when {
                    it.status == HttpResponseStatus.Status.SUCCESS -> {
                        if (it.response != null) {
                            // The response's loadMore flag decides the update: true appends the
                            // page to the current items, and false replaces them. Both the refresh
                            // and load-more indicators are closed, because either one may have
                            // started the request.
                            if (it.response!!.loadMore) mAdapter.addData(it.response!!.data)
                            else mAdapter.setNewData(it.response!!.data)
                            smRefreshLayout.finishRefresh()
                            smRefreshLayout.finishLoadMore()
                        }
                    }
                    it.status == HttpResponseStatus.Status.FAILURE -> {
                        it.exception?.printStackTrace()
                        smRefreshLayout.finishRefresh()
                        smRefreshLayout.finishLoadMore()
                    }
                }
            })
            baseLiveData.observe(this@MemberAwardActivity, Observer {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) toast("${it.response?.msg}")
            })
        }
    }

    override fun initUI() {
        // A refresh requests with true and a load-more with false; the page comes back through
        // awardLiveData.
        smRefreshLayout.setOnRefreshListener { viewModel?.lotteryList(true) }
        smRefreshLayout.setOnLoadMoreListener { viewModel?.lotteryList(false) }
        rvCommon.layoutManager = GridLayoutManager(rvCommon.context, 2)
        rvCommon.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.layout_empty_award)
    }

    override fun initData() {
        viewModel?.lotteryList(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // The picker returns the chosen OrderAddressEntity under the key data.
            val addressEntity = data?.getSerializableExtra("data") as OrderAddressEntity
            // If no award was stored, 0 is sent as the award id.
            viewModel?.lotteryReceive(awardData?.id ?: 0, addressEntity.id)
        }
    }

    companion object {
        fun startActivity(context: Activity) =
            context.startActivity(Intent(context, MemberAwardActivity::class.java))
    }
}
