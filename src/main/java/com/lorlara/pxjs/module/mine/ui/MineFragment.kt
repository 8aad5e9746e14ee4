/*
 * Builds the account screen: a two-column product grid whose header holds the avatar, name,
 * balance, order badges and a four-column shortcut grid, under a title bar that fades in on
 * scroll. initUI wires the list, the header, the scroll effects and pull-to-refresh, and
 * pull-to-refresh runs initData again. initData requests the user center and fills the header
 * fields. initViewModel observes product paging, referrer and invite binding, and change events.
 * The change events only set the refresh and refreshAll flags, and onResume or onHiddenChanged
 * later turn those flags into a user center reload. createHeaderView runs inside initUI and must
 * run before any user center response, because that response writes into the header views it
 * finds.
 */
package com.lorlara.pxjs.module.mine.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.adapter.CartHotAdapter
import com.lorlara.pxjs.module.mine.adapter.MineCateAdapter
import com.lorlara.pxjs.module.mine.entity.CateType
import com.lorlara.pxjs.module.mine.entity.MineCateEntity
import com.lorlara.pxjs.module.mine.popup.InvitePopupWindow
import com.lorlara.pxjs.module.mine.vm.MineViewModel
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import com.lorlara.pxjs.module.order.ui.Type
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.module.customservice.CustomServiceActivity
import com.lorlara.pxjs.module.member.ui.MemberNewInviteActivity
import com.lorlara.pxjs.module.member.ui.MemberSignActivity
import com.lorlara.pxjs.module.order.ui.AddressManagerActivity
import com.lorlara.pxjs.module.order.ui.group.GroupOrderListActivity
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.ImageUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.absoluteValue

/**
 * Gets its view model through setViewModel and leaves the base class to call getLayoutResId,
 * initUI, initData and initViewModel.
 */
class MineFragment : ViewModelFragment<MineViewModel>() {
    /**
     * Views inside the list header; they stay null until createHeaderView assigns them, so the
     * safe calls on them do nothing before that.
     */
    private var ivMineHeader: ImageView? = null
    private var tvMineName: TextView? = null
    private var tvMineBalance: TextView? = null
    private var tvMineBadgeNotPay: TextView? = null
    private var tvMineBadgeNotDelivery: TextView? = null
    private var tvMineBadgeNotReceive: TextView? = null
    /**
     * Set by balance, user info and order count events; the next resume or show reloads the user
     * center with the one-argument call and clears it.
     */
    private var refresh: Boolean = false
    /**
     * Set by account and member status events; it wins over refresh, reloads with the second
     * argument true and clears both flags.
     */
    private var refreshAll: Boolean = false
    /**
     * Scroll distance in pixels over which the title bar goes from transparent to opaque; initUI
     * sets it to the screen width.
     */
    var maxScrollHeight: Int = 0

    /**
     * Dispatches taps on a shortcut's title to the screen for its CateType; a tap on any other
     * child view of the item is ignored.
     */
    private val cateAdapter: MineCateAdapter = MineCateAdapter().apply {
        setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvTitle) {
                // position indexes this adapter's own data, which is the list built in initData
                // and filtered by member status.
                val tab = this.data[position]
                when (tab.type) {
                    CateType.COLLECTION -> startActivity(
                        Intent(
                            requireContext(), CollectionActivity::class.java
                        )
                    )
                    CateType.COUPON -> CouponActivity.all(requireActivity())
                    CateType.ADDRESS -> AddressManagerActivity.open(requireActivity())
                    CateType.GROUP -> GroupOrderListActivity.open(requireActivity(), 0)
                    CateType.BANK_LIST -> BankListActivity.open(requireActivity())
                    CateType.CUSTOMER -> startActivity(
                        Intent(
                            requireContext(), CustomServiceActivity::class.java
                        )
                    )
                    CateType.HISTORY -> startActivity(
                        Intent(
                            requireContext(), VisitLogActivity::class.java
                        )
                    )
                    CateType.PUBLISH -> startActivity(
                        Intent(
                            requireContext(), PublishListActivity::class.java
                        )
                    )
                    CateType.INVITE -> MemberNewInviteActivity.startActivity(requireActivity())
                    CateType.SETTING -> startActivity(
                        Intent(
                            requireContext(), SettingActivity::class.java
                        )
                    )
                    CateType.MEMBER_INVITE -> MemberSignActivity.startActivity(requireActivity())
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Built on first use, which is when the referrer response has no parent. The entered code is
     * bound with the current token, and the result arrives at the bindInviteLiveData observer,
     * which closes the popup.
     */
    private val invitePopupWindow: InvitePopupWindow by lazy {
        InvitePopupWindow(requireContext()) { code ->
            viewModel.bindInvite(AccountManager.token, code)
        }
    }

    /**
     * Lets the header stay visible together with the empty view. Reaching the end of the grid asks
     * the view model for more products, and the result comes back through hotGoodsLiveData.
     */
    private val productAdapter: CartHotAdapter = CartHotAdapter().apply {
        headerWithEmptyEnable = true
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.getProducts(AccountManager.token)
        }
        setOnItemClickListener { _, _, position ->
            ProductDetailActivity.normalProduct(requireActivity(), this.data[position].id)
        }
    }

    override fun getLayoutResId(): Int =
            R.layout.fragment_mine

    /**
     * Scoped to this fragment and created with the application-level AndroidViewModelFactory.
     */
    override fun setViewModel(): MineViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[MineViewModel::class.java]
    }

    override fun initUI() {
        requireView().findViewById<TitleBar>(R.id.titleMine).apply {
            setFragmentStatusBar()
            setRightClickListener {
                startActivity(Intent(requireContext(), SettingActivity::class.java))
            }
        }
        // Example: on a screen 1080 px wide, the bar reaches full opacity after the header has
        // moved 1080 px.
        this.maxScrollHeight = ScreenUtil.getScreenWidth(requireContext())
        val rvProduct: RecyclerView = requireView().findViewById(R.id.rvMineProduct)
        val layoutManager = GridLayoutManager(rvProduct.context, 2)
        // Caches span indexes so the grid does not recompute them on every layout pass.
        layoutManager.spanSizeLookup.isSpanIndexCacheEnabled = true
        rvProduct.layoutManager = layoutManager
        rvProduct.adapter = productAdapter
        // Converts 20 dp and 10 dp into pixels for the grid's horizontal and vertical gaps.
        val spacing = ScreenUtil.dip(requireContext(), 20)
        val marginVertical = ScreenUtil.dip(requireContext(), 10)
        rvProduct.addItemDecoration(GridItemDecoration(spacing, marginVertical))
        rvProduct.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            val llm = rvProduct.layoutManager as GridLayoutManager
            val pos = IntArray(2)
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()
                // Fade the title bar in while the header scrolls out of view
                if (firstVisibleItemPosition == 0 && llm.getChildAt(0) != null) {
                    // Writes the window x and y of the first child into pos; pos[1] is the top
                    // edge of adapter position 0, which is the header.
                    llm.getChildAt(0)!!.getLocationInWindow(pos)
                    // Uses the magnitude of the offset, so moving the header 540 px out of a 1080
                    // px range gives alpha 540 / 1080 * 255 = 127.
                    if (pos[1].absoluteValue <= maxScrollHeight) {
                        val alpha = (pos[1].absoluteValue.toFloat() / maxScrollHeight * 255).toInt()
                        requireView().findViewById<TitleBar>(R.id.titleMine).setDividerVisible(false)
                            .setBackgroundColor(Color.argb(alpha, 255, 255, 255))
                    } else {
                        // Past the range, the bar is solid white and shows its divider. This
                        // branch, like the fade, runs only while position 0 is the first visible
                        // item.
                        requireView().findViewById<TitleBar>(R.id.titleMine).setDividerVisible(true)
                            .setBackgroundColor(Color.argb(255, 255, 255, 255))
                    }
                }
                // Shows the back-to-top button from item 11 onward and hides it for items 0
                // through 10.
                val topImageView = requireView().findViewById<ImageView>(R.id.ivMineTop)
                topImageView?.visibility =
                    if (firstVisibleItemPosition > 10) View.VISIBLE else View.GONE
            }
        })
        // The empty layout appears when there are no products; the header still shows because of
        // headerWithEmptyEnable.
        productAdapter.setEmptyView(R.layout.layout_empty_data)
        productAdapter.setHeaderView(createHeaderView())
        // Jumps straight to the top without a smooth scroll.
        requireView().findViewById<ImageView>(R.id.ivMineTop)?.setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.rvMineProduct).scrollToPosition(0)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMine)
            .setOnRefreshListener {
                // Reruns initData. Because of the hasObservers check, this reloads the user center
                // without adding a second observer.
                initData()
            }
    }

    /**
     * Builds eight shortcut entries on every call, then requests the user center with the second
     * argument true.
     */
    override fun initData() {
        val cateList: MutableList<MineCateEntity> = mutableListOf(
            MineCateEntity(
                getString(R.string.my_collection), R.drawable.ic_mine_collection,
                CateType.COLLECTION
            ),
            MineCateEntity(getString(R.string.my_coupon), R.drawable.ic_mine_coupon, CateType.COUPON),
            MineCateEntity(getString(R.string.group_list), R.drawable.ic_mine_group, CateType.GROUP),
            MineCateEntity(getString(R.string.my_address), R.drawable.ic_mine_address, CateType.ADDRESS),
            MineCateEntity(
                getString(R.string.my_customer_service), R.drawable.ic_mine_customer,
                CateType.CUSTOMER
            ),
            MineCateEntity(
                getString(R.string.my_History), R.drawable.ic_mine_history,
                CateType.HISTORY
            ),
            MineCateEntity(
                getString(R.string.my_publish), R.drawable.ic_mine_publish,
                CateType.PUBLISH
            ),
            MineCateEntity("签到", R.drawable.ic_member_inviter, CateType.MEMBER_INVITE)
        )
        // Only attach the observer once; later calls just reload the data
        viewModel.userCenter(AccountManager.token, true)
            .takeIf { !it.hasObservers() }
            ?.observe(viewLifecycleOwner) { response ->
                handlerResponseStatus(response.status, response.statusTip)
                // Errors and status tips are handled by handlerResponseStatus first. Ending the
                // pull-to-refresh on success is left to the product observer; this branch only
                // ends it on failure.
                when (response.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        // Runs only when userInfo is present. Storing it in the view model also
                        // enables the avatar and name click handlers.
                        response.response?.data?.userInfo?.let { userInfo ->
                            viewModel.userInfo = userInfo
                            // Assumes the response always carries inviteFriendsBackground once
                            // userInfo exists.
                            AccountManager.saveInviteFriendsBackground(
                                response.response?.data?.inviteFriendsBackground!!
                            )
                            // Requires createHeaderView to have assigned ivMineHeader.
                            ImageUtils.loadCircleImage(this, ivMineHeader!!, userInfo.avatar)
                            tvMineName?.text = userInfo.nickname
                            tvMineBalance?.text = SpanUtil.setMoneySymbol(userInfo.money)
                            // Only isMember == true shows all eight entries; false or null drops
                            // PUBLISH and INVITE, so seven entries remain.
                            when (response.response?.data?.isMember) {
                                true -> cateAdapter.setNewData(cateList)
                                else -> cateAdapter.replaceData(cateList.filter { it.type != CateType.PUBLISH && it.type != CateType.INVITE })
                            }
                            // This let is not null-safe, so it runs even when the count is null;
                            // null is treated as 0, which hides the badge.
                            response.response?.data?.waitPayCount.let { pCount ->
                                tvMineBadgeNotPay?.visibility =
                                    if ((pCount ?: 0) > 0) View.VISIBLE else View.GONE
                                // The text is set even when the badge is hidden, so the value is
                                // ready when it next appears.
                                tvMineBadgeNotPay?.text = returnUICount(pCount ?: 0)
                            }
                            response.response?.data?.waitSendCount.let { sendCount ->
                                tvMineBadgeNotDelivery?.visibility =
                                    if (sendCount != null && sendCount > 0) View.VISIBLE else View.GONE
                                tvMineBadgeNotDelivery?.text = returnUICount(sendCount ?: 0)
                            }
                            response.response?.data?.waitReceiveCount.let { rCount ->
                                tvMineBadgeNotReceive?.visibility =
                                    if (rCount != null && rCount > 0) View.VISIBLE else View.GONE
                                tvMineBadgeNotReceive?.text = returnUICount(rCount ?: 0)
                            }
                        }
                    }
                    // Stops the pull-to-refresh animation in its failed state.
                    HttpResponseStatus.Status.FAILURE -> {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMine)
                            .finishRefresh(false)
                    }
                    else -> {

                    }
                }
            }
    }

    /**
     * Covers show and hide transactions, where onResume does not run. Whichever of this method or
     * onResume runs first uses up the flags, so the reload is not repeated.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden && refreshAll) {
            viewModel.userCenter(AccountManager.token, true)
            refresh = false
            refreshAll = false
        } else if (!hidden && refresh) {
            viewModel.userCenter(AccountManager.token)
            refresh = false
        }
    }

    /**
     * Same flag handling as onHiddenChanged, for when the fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (refreshAll) {
            viewModel.userCenter(AccountManager.token, true)
            refresh = false
            refreshAll = false
        } else if (refresh) {
            viewModel.userCenter(AccountManager.token)
            refresh = false
        }
    }

    /**
     * Observers are tied to the view lifecycle, so they are removed when the view is destroyed.
     */
    override fun initViewModel() {
        viewModel.hotGoodsLiveData.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // loadMore false means a first page or refresh, which ends the
                    // pull-to-refresh; loadMore true settles the load-more footer using hasMore.
                    response.response?.let { pack ->
                        if (!pack.loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshMine)
                                .finishRefresh()
                        } else {
                            if (pack.hasMore) {
                                productAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                productAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }
                        // A first page replaces the grid's data, and a load-more page is appended
                        // to it.
                        if (pack.loadMore) {
                            productAdapter.addData(pack.data)
                        } else {
                            productAdapter.setNewData(pack.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    // A failure on page 2 or later is treated as a failed load more; page 1 or
                    // earlier counts as a failed refresh.
                    if (viewModel.page > 1) {
                        productAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMine)
                            .finishRefresh(false)
                    }
                }
                else -> {}
            }
        }
        // The change subscriptions below only mark work to do; nothing reloads until the fragment
        // resumes or is shown.
        viewModel.balanceChangeSubscribe().observe(viewLifecycleOwner) {
            refresh = true
        }
        viewModel.accountChangeSubscribe().observe(viewLifecycleOwner) {
            refreshAll = true
        }
        viewModel.userInfoChangeSubscribe().observe(viewLifecycleOwner) {
            refresh = true
        }
        viewModel.memberStatusChangeSubscribe().observe(viewLifecycleOwner) {
            refreshAll = true
        }
        viewModel.orderListStatusSubscribe().observe(viewLifecycleOwner) {
            // Only pay, send and receive changes trigger a reload, since those are the three
            // counts the badges show.
            if (it.refreshType.any { type -> type == Type.PAY || type == Type.SEND || type == Type.RECEIVE }) {
                refresh = true
            }
        }
        // A parent that is marked as existing and has info opens the referrer screen; otherwise,
        // including when exist_parent is null, the code entry popup appears.
        viewModel.referrerLiveData.observe(viewLifecycleOwner) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.data?.let { referrer ->
                    if (referrer.exist_parent == true && referrer.parent_info != null) {
                        ReferrerActivity.start(requireActivity(), referrer.parent_info)
                    } else {
                        invitePopupWindow.showPopupWindow()
                    }
                }
            }
        }
        // On success the popup closes and the referrer is fetched again, so the observer above
        // decides the next step again.
        viewModel.bindInviteLiveData.observe(viewLifecycleOwner) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                invitePopupWindow.dismiss()
                toast("绑定成功!")
                viewModel.getReferrer()
            }
        }
    }

    /**
     * Inflates the header without a parent, keeps references to the views that initData updates,
     * and wires the order and profile clicks.
     */
    private fun createHeaderView(): View {
        val header = layoutInflater.inflate(R.layout.item_mine_top, null)
        ivMineHeader = header.findViewById(R.id.ivMineHeader)
        tvMineName = header.findViewById(R.id.tvMineName)
        tvMineBalance = header.findViewById(R.id.tvMineBalance)
        tvMineBadgeNotPay = header.findViewById(R.id.tvMineBadgeNotPay)
        tvMineBadgeNotDelivery = header.findViewById(R.id.tvMineBadgeNotDelivery)
        tvMineBadgeNotReceive = header.findViewById(R.id.tvMineBadgeNotReceive)

        val rvTab = header.findViewById<RecyclerView>(R.id.rvMineTab)
        // Four shortcut columns, so eight entries fill two rows.
        rvTab.layoutManager = GridLayoutManager(rvTab.context, 4)
        rvTab.adapter = cateAdapter
        rvTab.hasFixedSize()
        header.findViewById<View>(R.id.tvMineAllOrder).setOnClickListener {
            // The order list opens on tab 0 for all orders, then 1 through 4 for unpaid,
            // undelivered, unreceived and completed.
            OrderListActivity.open(requireActivity(), 0)
        }
        header.findViewById<View>(R.id.tvMineOrderNonPayment).setOnClickListener {
            OrderListActivity.open(requireActivity(), 1)
        }
        header.findViewById<View>(R.id.tvMineOrderNonDelivery).setOnClickListener {
            OrderListActivity.open(requireActivity(), 2)
        }
        header.findViewById<View>(R.id.tvMineOrderNonReceive).setOnClickListener {
            OrderListActivity.open(requireActivity(), 3)
        }
        header.findViewById<View>(R.id.tvMineOrderComplete).setOnClickListener {
            OrderListActivity.open(requireActivity(), 4)
        }
        header.findViewById<View>(R.id.tvMineOrderAfterSale).setOnClickListener {
            startActivity(Intent(requireContext(), AfterSaleActivity::class.java))
        }
        header.findViewById<View>(R.id.ivMineHeader).setOnClickListener {
            // Does nothing until a user center response has stored userInfo.
            viewModel.userInfo ?: return@setOnClickListener
            EditUserInfoActivity.start(requireActivity())
        }
        header.findViewById<View>(R.id.tvMineBalance).setOnClickListener {
            BalanceOperationActivity.startRecharge(requireActivity())
        }
        // A tap on the name acts as a tap on the avatar, so the same userInfo check applies.
        tvMineName?.setOnClickListener {
            ivMineHeader?.performClick()
        }
        return header
    }

    /**
     * Caps badge text at two digits: 150 becomes "99" and 42 stays "42".
     */
    private fun returnUICount(realCount: Int) = if (realCount < 0 || 99 < realCount) {
        "99"
    } else realCount.toString()

}
