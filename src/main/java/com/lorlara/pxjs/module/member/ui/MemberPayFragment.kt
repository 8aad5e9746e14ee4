/*
 * The fragment takes payment for a membership product: it shows the product held in an
 * activity-scoped view model, lets the user choose one payment method and, for non-virtual orders,
 * a delivery address, then asks the view model to pay. The base class runs initUI to wire the
 * views, initData to request the default address and fill in the product, and initViewModel to
 * observe the address, pay-result and order-pay LiveData. A response that needs no further
 * payment, an Alipay success callback or a successful payResult all end in paySuccess. That method
 * records member status and sets fragmentChangeLiveData so the hosting screen can react.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.raltazo.mvvm.ext.setSingleClickListener
import com.lorlara.lib.base.BalanceChangeEvent
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.lorlara.pxjs.module.mine.ui.BankListActivity
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity
import com.lorlara.pxjs.module.order.entity.OrderPayEntity
import com.lorlara.pxjs.module.order.popup.PayTypePopupWindow
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.PayUtils
import com.lorlara.pxjs.utils.WXPayEntity

class MemberPayFragment : ViewModelFragment<MemberCardViewModel>() {
    override fun getLayoutResId(): Int = R.layout.fragment_member_pay

    /**
     * onActivityResult matches this code to recognise the result coming back from the address
     * picker.
     */
    private val requestCodeAddress = 1010
    /**
     * Lazy, so requireActivity is only called once the popup is first used and the fragment is
     * attached. The first lambda receives the chosen type and the order info: the union pay type
     * checks the user's bank cards, and every other type pays the order directly with the token,
     * 0L and the order sign number.
     */
    private val payTypePopupWindow: PayTypePopupWindow by lazy {
        PayTypePopupWindow(requireActivity(), { type, orderInfo ->
            when (type) {
                OrderPayEntity.TYPE_UNIONPAY -> {
                    payTypePopupWindow.dismiss()
                    // Observe the bank list only once
                    viewModel.userBank().takeIf { !it.hasObservers() }?.observe(this) {
                        handlerResponseStatus(it.status, it.statusTip)
                        if (it.status == HttpResponseStatus.Status.SUCCESS) {
                            // An empty card list sends the user to BankListActivity to add a card;
                            // a non-empty list leads to no further step here.
                            if (it.response?.data!!.isEmpty()) {
                                toast("请添加银行卡")
                                startActivity(Intent(requireActivity(), BankListActivity::class.java))
                            }
                        }
                    }
                }
                else -> {
                    viewModel.payOrder(AccountManager.token, 0L, orderInfo.orderSignNumber, type, "")
                }
            }
        }, { false })
    }

    override fun setViewModel(): MemberCardViewModel {
        // The provider is built from the activity, so product data and fragmentChangeLiveData are
        // shared with anything else in that activity using MemberCardViewModel.
        val factory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        return ViewModelProvider(requireActivity(), factory)[MemberCardViewModel::class.java]
    }

    override fun initUI() {
        // getInt returns 0 when the argument is absent, so such a fragment is treated as
        // non-virtual: the address row is shown and an address is required.
        val isVirtual = requireArguments().getInt("is_virtual")
        viewModel.is_virtual = isVirtual
        requireView().findViewById<View>(R.id.viewAddress).visibility = if (isVirtual == 1) View.GONE else View.VISIBLE

        requireView().findViewById<View>(R.id.viewAddress).setOnClickListener {
            AddressManagerActivity.selectAddress(this, requestCodeAddress)
        }

        // The four payment buttons act as a radio group, because each click selects its own button
        // and clears the other three. initData starts with balance selected.
        requireView().findViewById<LinearLayout>(R.id.btnBalancePay).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.btnBalancePay).isSelected = true
            requireView().findViewById<LinearLayout>(R.id.btnAliPay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnWxPay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnUnionpay).isSelected = false
        }
        requireView().findViewById<LinearLayout>(R.id.btnAliPay).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.btnBalancePay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnAliPay).isSelected = true
            requireView().findViewById<LinearLayout>(R.id.btnWxPay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnUnionpay).isSelected = false
        }
        requireView().findViewById<LinearLayout>(R.id.btnWxPay).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.btnBalancePay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnAliPay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnUnionpay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnWxPay).isSelected = true
        }
        requireView().findViewById<LinearLayout>(R.id.btnUnionpay).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.btnBalancePay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnAliPay).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.btnUnionpay).isSelected = true
            requireView().findViewById<LinearLayout>(R.id.btnWxPay).isSelected = false
        }

        requireView().findViewById<TextView>(R.id.tvMemberPay).setSingleClickListener {
            // Only non-virtual orders need an address. The check reads the value held in
            // defaultAddressLiveData, which onActivityResult also overwrites with a picked
            // address.
            if (isVirtual != 1) {
                val address = viewModel.defaultAddressLiveData.value?.response?.data
                if (address == null) {
                    toast(getString(R.string.select_address))
                    return@setSingleClickListener
                }
            }

            // The isPay gate makes the first tap clear it, so further taps are ignored until the
            // delayed runnable sets it back after 3000 ms. For example, a tap at 0 ms pays, a tap
            // at 1500 ms is dropped, and a tap at 3100 ms pays again.
            if (isPay) {
                isPay = false
                // Buttons are checked in the order WeChat, Alipay, union pay, and balance is the
                // fallback when none of them is selected.
                val type = when {
                    requireView().findViewById<LinearLayout>(R.id.btnWxPay).isSelected -> OrderPayEntity.TYPE_WECHAT
                    requireView().findViewById<LinearLayout>(R.id.btnAliPay).isSelected -> OrderPayEntity.TYPE_ALIPAY
                    requireView().findViewById<LinearLayout>(R.id.btnUnionpay).isSelected -> OrderPayEntity.TYPE_UNIONPAY
                    else -> OrderPayEntity.TYPE_BALANCE
                }
                viewModel.memberOrderPay(type)
                // Block repeated payment requests for 3 seconds
                Handler().postDelayed({
                    isPay = true
                }, 3000)
            }
        }
    }

    /**
     * Shared by the pay click handler and the runnable posted from it.
     */
    var isPay = true
    override fun initData() {
        // The result arrives through the defaultAddressLiveData observer registered in
        // initViewModel and is shown by fillAddress.
        viewModel.defaultAddress()
        requireView().findViewById<TextView>(R.id.tvMemberPay).text = getString(R.string.member_pay_hint, viewModel.productUIEntity?.productTotalAmount)
        requireView().findViewById<LinearLayout>(R.id.btnBalancePay).isSelected = true
        // When productUIEntity is null, the image URL falls back to "", the prices to "0.0" and
        // the count to 0, while name and spec are set to null.
        ImageUtils.loadRoundCornerImage(this, requireView().findViewById<ImageView>(R.id.ivOrderGoods), viewModel.productUIEntity?.productImg ?: "")
        requireView().findViewById<TextView>(R.id.tvOrderGoodsName).text = viewModel.productUIEntity?.productName
        requireView().findViewById<TextView>(R.id.tvOrderGoodsSpec).text = viewModel.productUIEntity?.productSpec
        requireView().findViewById<TextView>(R.id.tvOrderGoodsPrice).text = SpanUtil.setMoneySymbol(viewModel.productUIEntity?.productPrice ?: "0.0")
        requireView().findViewById<TextView>(R.id.tvOrderGoodsNumber).text = "x${viewModel.productUIEntity?.productNumber ?: 0}"
        requireView().findViewById<TextView>(R.id.tvTotalAmount).text = getString(R.string.total_count, viewModel.productUIEntity?.productNumber ?: 0)
        requireView().findViewById<TextView>(R.id.tvShopTotalFreight).text = SpanUtil.setMoneySymbol(viewModel.productUIEntity?.productTotalAmount ?: "0.0")
    }

    override fun initViewModel() {
        // These observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed, whereas the bank-list observer is bound to the fragment itself.
        viewModel.defaultAddressLiveData.observe(viewLifecycleOwner) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                fillAddress(it.response?.data)
            }
        }
        viewModel.payResult().observe(viewLifecycleOwner) {
            if (it.paySuccess) {
                paySuccess()
            } else {
                toast(it.payDesc)
            }
        }
        viewModel.orderPayLiveData.observe(viewLifecycleOwner) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            // The loading view is hidden for every status, not only on success.
            hideLoadingView()
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.data?.let {
                    // When the order needs no further payment step, balance and member-status
                    // events are posted and the flow finishes at once. Otherwise the branch goes
                    // by payType to the matching SDK call.
                    if (!it.isNeedPay) {
                        RxBus.post(BalanceChangeEvent())
                        RxBus.post(MemberStatusChangeEvent())
                        paySuccess()
                    } else {
                        when (it.payType) {
                            OrderPayEntity.TYPE_WECHAT -> {
                                // payInfo is turned back into a string and parsed by Gson into
                                // WXPayEntity before it is handed to PayUtils.wxPay.
                                PayUtils.wxPay(requireContext(), Gson().fromJson(it.payInfo.toString(), WXPayEntity::class.java))
                            }
                            OrderPayEntity.TYPE_UNIONPAY -> {
                            }
                            OrderPayEntity.TYPE_ALIPAY -> {
                                // On success Alipay calls paySuccess. In the failure callback,
                                // `it` is the message passed to toast.
                                PayUtils.aliPay(requireActivity(), it.payInfo.toString(), {
                                    paySuccess()
                                }, {
                                    toast(it)
                                })
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the address picker is handled. The picked address is written into
        // the response object already held by the LiveData, so the pay button's check sees it.
        // This plain field assignment does not notify observers, so fillAddress is called
        // directly.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeAddress) {
            val address = data?.getSerializableExtra("data") as OrderAddressEntity
            viewModel.defaultAddressLiveData.value?.response?.data = address
            fillAddress(address)
        }
    }

    fun paySuccess() {
        // Posting the event, saving true and setting fragmentChangeLiveData tell other screens
        // that the user is now a member and let the shared view model switch fragments.
        RxBus.post(MemberStatusChangeEvent())
        AccountManager.saveMemberStatus(true)
        viewModel.fragmentChangeLiveData.value = true
    }

    private fun fillAddress(address: OrderAddressEntity?) {
        // A null address hides the name and mobile fields and shows the select-address prompt in
        // their place.
        if (address != null) {
            requireView().findViewById<TextView>(R.id.tvOrderAddressName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvOrderAddressName).text = address.consignee
            requireView().findViewById<TextView>(R.id.tvOrderAddressMobile).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvOrderAddressMobile).text = address.mobile
            requireView().findViewById<TextView>(R.id.tvOrderAddress).text = address.address
        } else {
            requireView().findViewById<TextView>(R.id.tvOrderAddressName).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOrderAddressMobile).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOrderAddress).text = getString(R.string.select_address)
        }
    }

    companion object {
        /**
         * is_virtual is stored in the arguments Bundle so it survives fragment recreation. A value
         * of 1 hides the address row and skips the address check.
         */
        fun newInstance(is_virtual: Int): MemberPayFragment {
            val args = Bundle()
            args.putInt("is_virtual", is_virtual)
            return MemberPayFragment().apply {
                arguments = args
            }
        }
    }
}
