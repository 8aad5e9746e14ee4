/*
 * Shows the user's bound bank cards and lets them add, confirm and delete cards, reloading the
 * list after each change. Every reload goes through initData, which calls userBank; the
 * userBankLiveData observer then replaces the adapter's rows. Adding is a chain: AddBankWindow's
 * callback calls bindingBank. If the reply has no protocol_no, BindBankWindow opens and its
 * callback calls confirmBank with the returned out_trade_no. Deleting goes through DelBankDialog
 * to delBank. Each request's outcome arrives through its own LiveData observer registered in
 * initViewModel.
 */
package com.lorlara.pxjs.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltazo.mvvm.widget.ShapeTextView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus.Status
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.BankListAdapter
import com.lorlara.pxjs.module.order.vm.OrderViewModel
import com.lorlara.pxjs.module.product.popup.AddBankWindow
import com.lorlara.pxjs.module.product.popup.BindBankWindow
import com.lorlara.pxjs.module.product.popup.DialogBindingSuccess
import com.lorlara.pxjs.module.product.popup.OnBindCareSureCallback
import com.lorlara.pxjs.module.product.popup.OnSureCallback
import com.lorlara.pxjs.widget.DelBankDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class BankListActivity : ViewModelActivity<OrderViewModel>() {

    data class BankInfo(val name: String, val color: String, val logo:Int)

    companion object {
        /**
         * Starts the screen without extras; the card list is always fetched by the screen itself.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, BankListActivity::class.java))
        }
    }

    /**
     * The ViewModel is scoped to this activity through the factory, so one instance backs all four
     * observed LiveData streams and survives configuration changes.
     */
    override fun setViewModel(): OrderViewModel {
        return ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(OrderViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleHelp)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bank_list
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvHelp).apply {
            layoutManager = LinearLayoutManager(this@BankListActivity)
            adapter = helpAdapter
        }

        findViewById<ShapeTextView>(R.id.tvAdd).setOnClickListener {
            // A new AddBankWindow is built on each tap; its callback forwards all four entered
            // values unchanged to bindingBank.
            val window = AddBankWindow(this)
            window.show()
            window.setOnSureCallback(object :OnSureCallback{
                override fun onSureCallback(
                    buyer_name: String,
                    buyer_card_number: String,
                    buyer_mobile: String,
                    pyerIDNo: String
                ) {
                    getViewModel().bindingBank(buyer_name, buyer_card_number, buyer_mobile, pyerIDNo)
                }
            })
        }

        // One dialog is created here and shared by every row, so only one delete confirmation can
        // be pending at a time.
        val dialog = DelBankDialog(this)
        findViewById<SmartRefreshLayout>(R.id.refreshHelp).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // finishRefresh runs right after the request is started, so the spinner stops
                // before the data arrive; the rows change later, when userBankLiveData delivers.
                initData()
                refreshLayout.finishRefresh()
            }
        })

        helpAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.tvDel -> {
                    dialog.show()
                    // The listener is replaced on every tap, so ok() deletes the row tapped last,
                    // not an earlier one.
                    dialog.listener = object :DelBankDialog.onDilagClickListener{
                        override fun ok() {
                            dialog.dismiss()
                            // The card id is read from the adapter at confirm time using the
                            // captured position.
                            getViewModel().delBank(helpAdapter.data[position].id)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        getViewModel().userBank()
    }

    /**
     * Property initializers run during construction, so the adapter already exists when initUI
     * attaches it, even though it is declared below.
     */
    private val helpAdapter = BankListAdapter()

    override fun initViewModel() {
        // Handles the delete result. A reply with code 1 means the card was removed, so the list
        // is reloaded to drop its row.
        getViewModel().delBankLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == Status.SUCCESS) {
                // The message is shown only when the reply carries one.
                it.response?.msg?.let { msg -> toast(msg) }
                if (it.response!!.code == 1) {
                    // 删除成功
                    initData()
                }
            }
        })

        // 确认绑卡
        getViewModel().confirmBankLiveData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == Status.SUCCESS) {
                // A SUCCESS status only means the request completed. The dialog is shown either
                // way, and a code other than 1 passes the status tip to it through error().
                val view = DialogBindingSuccess(this)
                view.show()
                if (it.response!!.code == 1) {
                    // 绑定成功
                    initData()
                } else {
                    // 绑定失败
                    view.error(it.statusTip)
                }
            }
            // Transport failures reuse the same dialog, passing the status tip to it through
            // error() instead of reloading.
            if (it.status == Status.FAILURE) {
                it.exception?.printStackTrace()
                val view = DialogBindingSuccess(this)
                view.show()
                view.error(it.statusTip)
            }
        })

        // 添加银行卡
        getViewModel().bindingBankLiveData.observe(this, {

            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == Status.SUCCESS) {
                if (it.response!!.code == 1) {
                    // 添加成功
                    if (it.response!!.data!!.protocol_no.isNullOrEmpty()) {
                        val window = BindBankWindow(it.response!!.data!!.out_trade_no,this)
                        window.show()
                        window.setOnSureCallback(object :OnBindCareSureCallback{
                            override fun onSureCallback(out_trade_no: String, mobile_verify_code: String) {
                                getViewModel().confirmBank(out_trade_no,mobile_verify_code)
                            }
                        })
                    } else {
                        initData()
                    }
                }
            }
            if (it.status == Status.FAILURE) {
                it.exception?.printStackTrace()
                val view = DialogBindingSuccess(this)
                view.show()
                view.error(it.statusTip)
            }
        })

        // 用户绑卡数据
        getViewModel().userBankLiveData.observe(this, {
            // Only a successful reply with non-null data replaces the rows. Failures and null data
            // leave the current list untouched.
            if (it.status == Status.SUCCESS) {
                it.response?.data?.let {
                        data -> helpAdapter.setNewData(data)
                }
            }
        })
    }
}
