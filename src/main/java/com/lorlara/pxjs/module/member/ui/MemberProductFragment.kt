/*
 * Shows a member page: a header with the member's avatar, name and account figures, above a
 * two-column product grid that pages through a pull-to-refresh layout. The ViewModel is taken from
 * the host activity, so its LiveData values outlive this fragment's view and may already be set
 * when the view is built. Product pages arrive through memberProductListLiveData, where the
 * reply's loadMore flag decides whether the adapter's data is replaced or appended, and which
 * refresh-layout finish call runs. Scrolling fades the title bar in and shows a back-to-top
 * button, and the header's tappable areas are routed to onClick, which opens other screens.
 */
package com.lorlara.pxjs.module.member.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberProductAdapter
import com.lorlara.pxjs.module.member.entity.MemberNewEntity
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.lorlara.pxjs.module.mine.ui.BalanceOperationActivity
import com.lorlara.pxjs.module.mine.ui.EditUserInfoActivity
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.ImageUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Implements View.OnClickListener so that initUI can pass this fragment as the shared click
 * listener for the header's tappable views.
 */
class MemberProductFragment : ViewModelFragment<MemberCardViewModel>(), View.OnClickListener {

    override fun getLayoutResId() = R.layout.fragment_member_newproduct

    /**
     * Lazy, so one adapter instance serves the RecyclerView and both the setNewData and addData
     * paths in the list observer.
     */
    private val productAdapter by lazy { MemberProductAdapter() }

    /**
     * Scroll distance over which the title bar fades in. It is 0 until the first layout pass in
     * initUI sets it.
     */
    private var maxScrollHeight: Int = 0
    private var memberBean: MemberNewEntity? = null

    /**
     * Scoped to requireActivity(), so other fragments of the same activity that ask for
     * MemberCardViewModel get this same instance and its data.
     */
    override fun setViewModel(): MemberCardViewModel {
        val application = BaseApplication.INSTANCE
        return ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(application))[MemberCardViewModel::class.java]
    }

    override fun initViewModel() {
        // Observed with viewLifecycleOwner, so callbacks stop when the view is destroyed, and
        // requireView() inside them has a view to return.
        viewModel.memberProductListLiveData.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                // Both spinners are finished because the failed request may have come from either
                // a refresh or a load-more gesture.
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }

                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.let { response ->
                        if (response.loadMore) {
                            productAdapter.addData(response.data)
                        } else {
                            productAdapter.setNewData(response.data)
                        }
                        // A page that replaces the list ends the pull-to-refresh. A page that
                        // appends ends load-more, passing no-more-data as false while hasMore
                        // holds, or true on the last page, which stops further load-more.
                        if (!response.loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        } else if (response.hasMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0, true, false)
                        } else {
                            // Last page: the adapter's load-more end state is shown and the
                            // refresh layout's load-more is finished with no more data.
                            this.productAdapter.loadMoreModule?.loadMoreEnd()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0, true, true)
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Keeps the latest member data in memberBean and writes its fields into the header. Null
        // text fields show as empty, and score is shown through toString.
        viewModel.memberNewLiveData.observe(viewLifecycleOwner) { response ->
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.data?.let { content ->
                    memberBean = content
                    ImageUtils.loadCircleImage(requireContext(), requireView().findViewById(R.id.iv_member_header), content.avatar ?: "")
                    requireView().findViewById<TextView>(R.id.tv_member_name).text = (content.nickname ?: "")
                    requireView().findViewById<TextView>(R.id.tv_member_profit).text = (content.earnings ?: "")
                    requireView().findViewById<TextView>(R.id.tv_member_withdrawal).text = (content.able_withdraw ?: "")
                    requireView().findViewById<TextView>(R.id.tv_member_balance).text = (content.money ?: "")
                    requireView().findViewById<TextView>(R.id.tv_member_fc).text = (content.score.toString())
                }
            }
        }
    }

    override fun initUI() {
        requireView().findViewById<TitleBar>(R.id.titleMember).setFragmentStatusBar()
        // The title bar's height is only known after layout, so the fade distance is computed in
        // the first global layout pass.
        requireView().findViewById<TitleBar>(R.id.titleMember).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Example: a 1080 px wide screen with a 160 px title bar gives 920, so the fade
                // completes after 920 px of scroll. The listener then removes itself, so this runs
                // once.
                maxScrollHeight = ScreenUtil.getScreenWidth(requireContext()) - requireView().findViewById<TitleBar>(R.id.titleMember).measuredHeight
                requireView().findViewById<TitleBar>(R.id.titleMember).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // Two columns with GridItemDecoration, built from 20 dp and 12 dp values converted to
        // pixels for the current screen.
        requireView().findViewById<RecyclerView>(R.id.rvMemberProduct).apply {
            layoutManager = GridLayoutManager(activity, 2)
            val spanMargin = ScreenUtil.dip(requireContext(), 20)
            val spacing = ScreenUtil.dip(requireContext(), 12)
            addItemDecoration(GridItemDecoration(spanMargin, spacing))
            adapter = productAdapter
        }
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Fade the title bar in while scrolling over the header
                if (scrollY <= maxScrollHeight) {
                    // Alpha grows linearly with scroll. With maxScrollHeight 920 and scrollY 460,
                    // 460/920*255 gives 127. While maxScrollHeight is still 0, any positive
                    // scrollY takes the else branch and the bar is opaque. At scrollY 0, the float
                    // 0/0 is NaN, which converts to alpha 0.
                    val progress = (scrollY.toFloat() / maxScrollHeight * 255).toInt()
                    requireView().findViewById<TitleBar>(R.id.titleMember).setBackgroundColor(Color.argb(progress, 229, 68, 21))
                } else {
                    requireView().findViewById<TitleBar>(R.id.titleMember).setBackgroundColor(Color.argb(255, 229, 68, 21))
                }
                // Visibility is recomputed on every scroll event, so the button hides again once
                // the page scrolls back above 2000 px.
                requireView().findViewById<ImageView>(R.id.ivMemberTop).visibility = if (scrollY > 2000) View.VISIBLE else View.GONE
            }
        })
        requireView().findViewById<ImageView>(R.id.ivMemberTop).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
            }
        })

        // Pull-to-refresh reloads both the member header and the product list with true. Load-more
        // requests with false. Both results come back through the observers in initViewModel.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            setOnRefreshListener {
                viewModel.memberNew()
                viewModel.getProductList(AccountManager.getToken(), true)
            }
            setOnLoadMoreListener {
                viewModel.getProductList(AccountManager.getToken(), false)
            }
        }

        // Tapping the avatar opens the profile editor directly; the other header areas go through
        // onClick.
        requireView().findViewById<ImageView>(R.id.iv_member_header).setOnClickListener { EditUserInfoActivity.start(requireActivity()) }

        requireView().findViewById<ConstraintLayout>(R.id.cl_member_fc_mall).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_member_fc_recharge).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_member_fc_reflect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_go_sign).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_go_luck).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_new_withdrawal).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_balance).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_fc_reflect).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_new_profit).setOnClickListener(this)

        // Fills the header from a value the shared ViewModel already holds, so a recreated view
        // shows data before any new response arrives. Unlike the observer, it does not set
        // memberBean.
        viewModel.memberNewLiveData.value?.let { r ->
            r.response?.data?.let { content ->

                ImageUtils.loadCircleImage(requireContext(), requireView().findViewById(R.id.iv_member_header), content.avatar ?: "")
                requireView().findViewById<TextView>(R.id.tv_member_name).text = (content.nickname ?: "")
                requireView().findViewById<TextView>(R.id.tv_member_profit).text = (content.earnings ?: "")
                requireView().findViewById<TextView>(R.id.tv_member_withdrawal).text = ((content.able_withdraw ?: ""))
                requireView().findViewById<TextView>(R.id.tv_member_balance).text = (content.money ?: "")
                requireView().findViewById<TextView>(R.id.tv_member_fc).text = (content.score.toString())

            }
        }
    }

    /**
     * Only the product list is requested here. Within this fragment, memberNew() is called only
     * from the refresh listener.
     */
    override fun initData() {
        viewModel.getProductList(AccountManager.getToken(), true)
    }

    /**
     * Matches the ids registered in initUI. An id with no branch, and the balance row's empty
     * branch, do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_member_fc_reflect -> MemberFCMoneyActivity.startActivity(requireActivity()) //遍地菲菜
            R.id.cl_member_fc_mall -> MemberFCMallActivity.startActivity(requireActivity()) //菲菜商城
            R.id.cl_member_fc_recharge -> BalanceOperationActivity.startRecharge(requireActivity()) //充值
            R.id.tv_member_go_luck -> MemberTurnTableActivity.startActivity(requireActivity()) //转盘
            R.id.tv_member_go_sign -> MemberSignActivity.startActivity(requireActivity()) //签到
            R.id.rl_member_fc_reflect -> MemberFCWithdrawalActivity.startActivity(requireActivity()) //提现
            R.id.rl_member_new_withdrawal -> BalanceOperationActivity.startWithdraw(requireActivity()) //余额

            R.id.rl_member_new_profit -> startActivity(Intent(requireContext(), MemberIncomeActivity::class.java)) //收益明细
            R.id.rl_member_balance -> {}
        }
    }

}
