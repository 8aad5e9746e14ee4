/*
 * Shows a withdrawal screen for a member's points: one fetch through MemberCenterViewModel fills a
 * WebView with the rule URL, shows the score and lists the options in a three-column grid. mList
 * holds those options and their isSelect flags. The grid's click listener and the response
 * observer both change these flags, and the submit dialog reads them. Confirming the dialog
 * submits the selected item's id. A successful submit posts MemberStatusChangeEvent, opens
 * MemberFCInfoActivity and calls initData again, so the whole screen reloads.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberFCWithdrawAdapter
import com.lorlara.pxjs.module.member.entity.FCWithdrawListData
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.widget.DialogMessage
import com.lorlara.pxjs.widget.OnDialogClickListener

class MemberFCWithdrawalActivity : ViewModelActivity<MemberCenterViewModel>() {

    /**
     * Replaced on each successful load by the list from the response, and that same list is handed
     * to the adapter, so flag changes show up in both.
     */
    private var mList = mutableListOf<FCWithdrawListData>()

    private val mAdapter = MemberFCWithdrawAdapter().apply {
        // Single selection: every flag is cleared, then the tapped one is set. For example,
        // tapping position 2 of three items leaves only index 2 selected.
        setOnItemClickListener { _, _, position ->
            mList.forEach {
                it.isSelect = false
            }
            data[position].isSelect = true
            notifyDataSetChanged()
        }
    }

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, MemberFCWithdrawalActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setViewModel(): MemberCenterViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory(
            application
        )
        return ViewModelProvider(this, factory).get(MemberCenterViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleBar)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_member_fc_withdrawal
    }

    override fun initViewModel() {
        viewModel.fcWithdrawLiveData.observe(this, {
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val data = it.response?.data
                findViewById<WebView>(R.id.webview).loadUrl(data?.rule ?: "")
                findViewById<TextView>(R.id.tv_withdrawal_score).text = "${data?.score}"

                findViewById<TitleBar>(R.id.titleBar).run {
                    showRight(true)
                    setRightClickListener {
                        MemberFCInfoActivity.startActivity(this@MemberFCWithdrawalActivity, 1)
                    }
                }

                mList.clear()
                // The !! makes a response without data or list throw a NullPointerException here.
                mList = data?.list!!
                // Preselecting the first item lets a submit go through without any tap; an empty
                // list leaves nothing selected.
                if (mList.size > 0) {
                    mList[0].isSelect = true
                }
                mAdapter.setNewData(mList)
                // The listener is set again on every successful load; the dialog is not shown a
                // second time while it is already open.
                findViewById<TextView>(R.id.tv_withdrawal_now).setOnClickListener {
                    if (!dialog.isShowing) {
                        dialog.show()
                        dialog.setDialogClickListener(object : OnDialogClickListener {
                            override fun onDialogClickListener(v: View) {
                                // Only one item is selected at a time, so this finds its id; if
                                // nothing is selected it stays 0 and no request is sent.
                                var productId = 0
                                mList.forEach {
                                    if (it.isSelect)
                                        productId = it.id
                                }
                                if (productId != 0)
                                    viewModel.submitFCWithdraw(productId)
                            }
                        })
                    }
                }

            }
        })
        // The status tip is handled for every status. Only on success are the dialog closed, the
        // info screen opened and the data fetched again.
        viewModel.submitFCWithdraw.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                RxBus.post(MemberStatusChangeEvent())
                dialog?.dismiss()
                MemberFCInfoActivity.startActivity(this@MemberFCWithdrawalActivity, 0)
                toast(it.response?.msg.toString())
                initData()
            }
        })
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).run {
            layoutManager = GridLayoutManager(context, 3)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.fcWithdraw()
    }

    /**
     * Created on first use and reused for every confirmation on this screen.
     */
    val dialog: DialogMessage by lazy {
        DialogMessage(this)
    }
}
