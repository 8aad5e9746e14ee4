/*
 * Shows the user's addresses in a list and, depending on the TYPE extra set by the companion
 * launchers, either manages them (add, edit, delete, set default) or returns the tapped address to
 * the caller. initUI wires the adapter, the add button and pull-to-refresh. initData loads the
 * list through AddressViewModel with the account token and puts successful results into the
 * adapter. initViewModel observes the delete and default-address results and reloads the list on
 * success. Edits finished in AddressEditActivity come back through onActivityResult with
 * REQUEST_REFRESH and also trigger a reload.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltazo.mvvm.widget.ShapeLinearLayout
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.adapter.AddressListAdapter
import com.lorlara.pxjs.module.order.entity.AddressListResponse
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.vm.AddressViewModel
import com.lorlara.pxjs.widget.DialogMessage
import com.lorlara.pxjs.widget.OnDialogClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.Serializable

class AddressManagerActivity : ViewModelActivity<AddressViewModel>() {

    override fun setViewModel(): AddressViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(AddressViewModel::class.java)
    }

    private val layoutResId = R.layout.activity_address_manager

    /**
     * 请求刷新地址ID
     */
    internal val REQUEST_REFRESH = 100

    /**
     * 适配器
     */
    private val adapter = AddressListAdapter()

    override fun getLayoutResId(): Int = layoutResId

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleAddress)
    }

    override fun initUI() {
        //初始化RecyclerView
        findViewById<RecyclerView>(R.id.rvAddress).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvAddress).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty_data)

        //初始化点击事件
        findViewById<ShapeLinearLayout>(R.id.btnAddAddress).setOnClickListener {
            AddressEditActivity.addAddress(this, REQUEST_REFRESH)
        }

        // In normal mode a tap opens the editor; in select mode it returns the tapped address to
        // the caller and closes this screen.
        adapter.setOnItemClickListener { _, _, position ->
            val entity = adapter.data[position]
            // A launch without the TYPE extra falls back to TYPE_NORMAL, so it behaves as the
            // manager, not the picker.
            if (intent.getIntExtra(TYPE, TYPE_NORMAL) == TYPE_NORMAL)
                AddressEditActivity.editAddress(this, entity.id, REQUEST_REFRESH)
            else {
                // The result reuses this activity's own intent, so the caller receives the TYPE
                // extra alongside the address under "data".
                setResult(Activity.RESULT_OK, intent.putExtra("data", entity as Serializable))
                this.finish()
            }

        }

        adapter.setClickListener(object : AddressListAdapter.AddressListOnClick {
            // The single lazy dialog is reused, and its confirm listener is replaced on each tap,
            // so confirming deletes the id of the most recently tapped row.
            override fun onDel(id: String) {
                // 删除地址
                dialog.show()
                dialog.setTitleGone()
                dialog.setMessage("是否删除该地址？")
                dialog.setDialogClickListener(object : OnDialogClickListener {
                    override fun onDialogClickListener(v: View) {
                        dialog.dismiss()
                        // toLong throws NumberFormatException if the adapter passes an id that is
                        // not a decimal number.
                        viewModel.deleteAddress(id.toLong())
                    }
                })

            }

            override fun onEdit(id: Int) {
                // 编辑地址
                AddressEditActivity.editAddress(this@AddressManagerActivity, id, REQUEST_REFRESH)
            }

            // Flips the current state: a non-default item sends 1 to make it default, and a
            // default item sends 0 to clear it.
            override fun onDefault(item: OrderAddressEntity) {
                // 更新默认选择地址
                viewModel.updateDefaultAddress(item.id, if (!item.isDefault) 1 else 0)
            }

        })

        // isShow is true only in normal mode and false when the screen is opened to pick an
        // address.
        adapter.isShow = intent.getIntExtra(TYPE, TYPE_NORMAL) == TYPE_NORMAL

        //初始化刷新控件
        findViewById<SmartRefreshLayout>(R.id.refreshAddress).setOnRefreshListener {
            //刷新
            initData()
        }
    }

    /**
     * Each call asks addressList for data again, but an observer is attached only when the
     * returned LiveData has none. If the same LiveData comes back on a refresh, delete or default
     * change, it is not observed twice.
     */
    override fun initData() {
        // 只在尚未被观察时注册观察者
        viewModel.addressList(AccountManager.getToken()).takeIf { !it.hasObservers() }
            ?.observe(this, Observer<HttpResponse<AddressListResponse>> { response ->
                handlerResponseStatus(response.status, response.statusTip)
                // On success the spinner stops and the whole list is replaced rather than appended
                // to.
                if (response.status == HttpResponseStatus.Status.SUCCESS) {
                    findViewById<SmartRefreshLayout>(R.id.refreshAddress).finishRefresh()
                    adapter.setNewData(response.response?.data)
                } else if (response.status == HttpResponseStatus.Status.FAILURE)
                    findViewById<SmartRefreshLayout>(R.id.refreshAddress).finishRefresh(false)
            })
    }

    /**
     * On success, both observers toast and reload the list through initData; otherwise they show
     * the server's msg, but only when a response body exists.
     */
    override fun initViewModel() {
        //设置默认地址
        viewModel.updateDefaultAddressLiveData.observe(this, Observer<HttpResponse<BaseResponse>> {
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                ToastUtil.show("设置成功！")
                initData()
            } else it?.response?.apply {
                ToastUtil.show(msg.toString())
            }
        })

        //删除地址
        viewModel.deleteAddressLiveData.observe(
            this, Observer<HttpResponse<BaseResponse>> {
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    ToastUtil.show("删除成功!")
                    initData()
                } else it?.response?.apply {
                    ToastUtil.show(msg.toString())
                }
            })
    }

    /**
     * A cancelled edit or any other request code leaves the list unchanged.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            //数据刷新了
            initData()
        }
    }

    /**
     * The TYPE extra switches between picking (TYPE_SELECTE) and managing (TYPE_NORMAL).
     */
    companion object {
        /**
         * 选择地址
         */
        private const val TYPE_SELECTE = 0
        /**
         * 普通模式
         */
        private const val TYPE_NORMAL = 1
        private const val TYPE = "type"

        /**
         * 选择地址
         * @param activity Activity
         * @param request Int
         */
        fun selectAddress(activity: Activity, request: Int) {
            // Picker mode is started for a result; the chosen address arrives in the caller's
            // onActivityResult with the given request code, under "data".
            activity.startActivityForResult(
                Intent(
                    activity,
                    AddressManagerActivity::class.java
                ).putExtra(TYPE, TYPE_SELECTE), request
            )
        }

        /**
         * 选择地址
         * @param fragment Fragment
         * @param request Int
         */
        fun selectAddress(fragment: Fragment, request: Int) {
            // Starting through the fragment routes the result to the fragment's own
            // onActivityResult.
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), AddressManagerActivity::class.java)
                    .putExtra(TYPE, TYPE_SELECTE), request
            )
        }

        /**
         * 地址管理
         * @param activity Activity
         */
        fun open(activity: Activity) {
            // A plain start in manager mode, so nothing is returned to the caller.
            activity.startActivity(
                Intent(activity, AddressManagerActivity::class.java).putExtra(
                    TYPE,
                    TYPE_NORMAL
                )
            )
        }
    }

    /**
     * Created on the first delete tap and then shared by all later ones.
     */
    val dialog: DialogMessage by lazy {
        DialogMessage(this)
    }


}
