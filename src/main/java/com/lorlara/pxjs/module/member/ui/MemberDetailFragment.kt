/*
 * Shows the member center screen: profile, points and earnings figures, promo banners and a paged
 * two-column grid of hot goods, all fed by an activity-scoped MemberCardViewModel. Two LiveData
 * observers do the rendering: one fills the goods grid and stops the SmartRefreshLayout spinners,
 * the other fills the profile views and may show the daily points dialog. initUI wires the clicks,
 * the pull-to-refresh and load-more callbacks, and the scroll-driven title fade, then paints any
 * member data already cached in the ViewModel. initData then requests the first goods page. Every
 * view click goes through one onClick dispatcher that opens the matching screen.
 */
package com.lorlara.pxjs.module.member.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.clipData
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter
import com.lorlara.pxjs.module.home.adapter.HomeSellGoodAdapter
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.member.adapter.ViewPagerAdapter
import com.lorlara.pxjs.module.member.entity.MemberNewEntity
import com.lorlara.pxjs.module.member.entity.MemberNewResponse
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.lorlara.pxjs.module.mine.ui.BalanceOperationActivity
import com.lorlara.pxjs.module.mine.ui.EditUserInfoActivity
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.GridItemDecoration
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.typeJump
import com.lorlara.pxjs.widget.DialogMembershipPoinsType
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import java.util.ArrayList

class MemberDetailFragment : ViewModelFragment<MemberCardViewModel>(), View.OnClickListener {

    /**
     * Built lazily on first use, so no dialog exists until the daily check in the member observer
     * first shows it; its callback opens MemberFCInfoActivity with 0.
     */
    val dialog: DialogMembershipPoinsType by lazy {
        DialogMembershipPoinsType(requireContext()) {
            MemberFCInfoActivity.startActivity(requireActivity(), 0)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_member_newdetail

    override fun setViewModel(): MemberCardViewModel {
        // Scoping the provider to the hosting activity gives every fragment of that activity one
        // shared MemberCardViewModel that outlives this fragment's view, which is why initUI can
        // read memberNewLiveData.value before any new request completes.
        return ViewModelProvider(
            requireActivity() as ViewModelStoreOwner,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(MemberCardViewModel::class.java)
    }

    /**
     * Scroll distance in pixels over which the title bar fades in; it stays 0 until the first
     * layout pass sets it in initUI.
     */
    private var maxScrollHeight = 0
    /**
     * Holds the banner page views that setBannerData inflates; mAdapter keeps this same list, so
     * adding to it and then notifying changes the pager's pages.
     */
    private val images: MutableList<View> = ArrayList()
    private val mAdapter = ViewPagerAdapter(images)
    private val productAdapter = HomeSellGoodAdapter()
    /**
     * Most recent member data, read later by onClick for the invite code and rule text; it stays
     * null until member data arrives.
     */
    private var memberNew: MemberNewEntity? = null

    override fun initViewModel() {
        // Bound to viewLifecycleOwner, so updates arrive only while the fragment's view exists,
        // and the findViewById calls below run against a live view.
        viewModel.hotGoodsLiveData.observe(viewLifecycleOwner, object : Observer<HttpResponse<HotGoodsResponse>> {
            override fun onChanged(response: HttpResponse<HotGoodsResponse>?) {
                when (response?.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        response.response?.let {
                            // A response flagged loadMore appends to the grid; any other success
                            // replaces the whole list with this page.
                            if (it.loadMore) {
                                productAdapter.addData(it.data)
                            } else {
                                productAdapter.setNewData(it.data as MutableList<BaseNode>)
                            }
                            // On a page load, finishLoadMore(0, true, false) ends the spinner and
                            // leaves more pages available. When hasMore is false, the spinner ends
                            // with no more data and the adapter's load-more end marker is also set.
                            // A first-page load only ends the refresh.
                            if (it.loadMore) {
                                if (it.hasMore) {
                                    requireView()?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)
                                        ?.finishLoadMore(0, true, false)
                                } else {
                                    requireView()?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)
                                        ?.finishLoadMoreWithNoMoreData()
                                    productAdapter.loadMoreModule?.loadMoreEnd()
                                }
                            } else {
                                requireView()?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
                            }
                        }
                    }
                    // On failure both refresh and load-more are finished, because the observer
                    // can't tell which of the two gestures started the request that failed.
                    HttpResponseStatus.Status.FAILURE -> {
                        response.exception?.printStackTrace()
                        requireView()?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
                        requireView()?.findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    else -> {}
                }
            }
        })

        // Fills the header, FC and earnings views and the banner from a successful member
        // response; a failure or a null data body leaves the views as they are.
        viewModel.memberNewLiveData.observe(viewLifecycleOwner, object : Observer<HttpResponse<MemberNewResponse>> {
            override fun onChanged(response: HttpResponse<MemberNewResponse>?) {
                if (response?.status == HttpResponseStatus.Status.SUCCESS) {
                    response?.let {
                        it.response?.data?.let {
                            memberNew = it
                            ImageUtils.loadCircleImage(
                                requireContext(),
                                requireView().findViewById<ImageView>(R.id.iv_member_header),
                                it.avatar ?: ""
                            )
                            // The stop-FC layout is shown only when give_score is exactly the
                            // string "0", and it is hidden for any other value, including null.
                            requireView().findViewById<RelativeLayout>(R.id.rl_member_stop_fc).visibility = if (it.give_score != "0") View.GONE else View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_member_name).text = it.nickname ?: ""
                            ImageUtils.loadImage(
                                this@MemberDetailFragment,
                                requireView().findViewById<ImageView>(R.id.iv_member_grade),
                                getGrade(it.grade)
                            )
                            requireView().findViewById<TextView>(R.id.tv_member_invite).text = getString(
                                R.string.member_new_invite,
                                it.invite_code.toString()
                            )
                            // Left padding is 10dp when give_score is "0" and 20dp otherwise,
                            // paired with the two background drawables picked just below.
                            requireView().findViewById<TextView>(R.id.tv_member_fc_get).setPadding(
                                if (it.give_score == "0") ScreenUtil.dip(
                                    requireContext(),
                                    10
                                ) else ScreenUtil.dip(
                                    requireContext(),
                                    20
                                ), 0, 0, 0
                            )
                            requireView().findViewById<TextView>(R.id.tv_receive).text = "可领取${it.find_give_score}FC"
                            requireView().findViewById<TextView>(R.id.tv_member_fc_get).setBackgroundResource(
                                if (it.give_score == "0") R.drawable.ic_member_new_fc_bg else R.drawable.ic_member_new_fc_up
                            )

                            requireView().findViewById<TextView>(R.id.tv_member_fc_get).text = getString(
                                R.string.member_new_get_fc,
                                it.give_score.toString()
                            )

                            // Shows the points dialog only when ConfigManager.isToday() reports
                            // false and there are points to give. The current time is saved before
                            // the dialog opens, so the next isToday check is made against this
                            // moment. The dialog is shown first and then given give_score.
                            if (!ConfigManager.isToday() && it.give_score != "0") {
                                ConfigManager.saveThatDayTime(System.currentTimeMillis())
                                dialog.show()
                                dialog.setData(it.give_score)
                            }

                            requireView().findViewById<TextView>(R.id.tv_member_fc_get_1).text =
                                it.fc_scroll_description
                            requireView().findViewById<TextView>(R.id.tv_member_profit).text = it.earnings ?: ""
                            requireView().findViewById<TextView>(R.id.tv_member_withdrawal).text =
                                it.able_withdraw ?: ""
                            requireView().findViewById<TextView>(R.id.tv_member_balance).text = it.money ?: ""
                            requireView().findViewById<TextView>(R.id.tv_member_fc).text = it.score.toString()
                            // The banner container is hidden when the list is empty, and the
                            // banner is only started when there is at least one entry.
                            requireView().findViewById<ConstraintLayout>(R.id.cl_member_banner).visibility =
                                if (it.banner.size > 0) View.VISIBLE else View.GONE
                            if (it.banner.size > 0) {
                                // The cast to List<Nothing> is what lets setDatas accept the list
                                // on a Banner typed with star projections.
                                requireView().findViewById<Banner<*, *>>(R.id.bannerMember).setDatas(it.banner as List<Nothing>)
                                    .start()
                            }
                        }
                    }

                }
            }
        })
    }

    override fun initUI() {
        // Moves the view 60dp upward over 3000ms at constant speed and restarts from the start
        // forever. On a 3x-density screen that is 180px, or 60px each second.
        val animation: TranslateAnimation =
            TranslateAnimation(0f, 0f, 0f, -ScreenUtil.dip(requireContext(), 60).toFloat())
        animation.duration = 3000
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()

        // Both FC labels get the same Animation instance, so the two move in step.
        requireView().findViewById<TextView>(R.id.tv_member_fc_get).startAnimation(animation)
        requireView().findViewById<TextView>(R.id.tv_member_fc_get_1).startAnimation(animation)
        requireView().findViewById<TitleBar>(R.id.titleMember).setFragmentStatusBar()
        // The title bar's measured height is only known after layout, so a one-time global layout
        // listener reads it. Removing the listener inside the callback stops it from running again
        // on every later layout pass.
        requireView().findViewById<TitleBar>(R.id.titleMember).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Example: screen width 1080px and a title bar measured at 200px give
                // maxScrollHeight 880.
                maxScrollHeight =
                    ScreenUtil.getScreenWidth(requireContext()) - requireView().findViewById<TitleBar>(R.id.titleMember).getMeasuredHeight()
                requireView().findViewById<TitleBar>(R.id.titleMember).viewTreeObserver.removeOnGlobalLayoutListener(this)

            }
        })

        requireView().findViewById<ImageView>(R.id.iv_member_header).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_invite).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_member_invite_friend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_new_rule).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_member_fc_mall).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_member_fc_recharge).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_member_fc_reflect).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_go_sign).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_go_luck).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_new_order).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_new_orderdt).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_new_earning).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_new_group).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_member_new_publish).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_new_show).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_new_withdrawal).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_balance).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_new_profit).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_member_fc_reflect).setOnClickListener(this)

        // Pull-to-refresh reloads both the member data and the first goods page, while load-more
        // asks only for goods. The two gestures pass true and false to getHotGoods.
        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                viewModel.memberNew()
                viewModel.getHotGoods(AccountManager.token, true)
            }
        })

        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                viewModel.getHotGoods(AccountManager.token, false)
            }
        })

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvMemberProduct)
        // Two columns, with GridItemDecoration given 20dp and 12dp as its spacing values.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        recyclerView.addItemDecoration(
            GridItemDecoration(
                ScreenUtil.dip(requireContext(), 20),
                ScreenUtil.dip(requireContext(), 12)
            )
        )

        recyclerView.adapter = productAdapter

        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Alpha grows linearly with scroll until maxScrollHeight and is opaque past it.
                // With maxScrollHeight 880, scrollY 440 gives 255 * 0.5 = 127.5, which truncates
                // to 127. Before layout maxScrollHeight is 0, so scrollY 0 gives 0/0 = NaN, and
                // NaN.toInt() is 0, leaving the bar transparent.
                if (scrollY <= maxScrollHeight) {
                    // 计算透明度
                    val alpha = (255 * (scrollY.toFloat() / maxScrollHeight)).toInt()
                    requireView().findViewById<TitleBar>(R.id.titleMember)
                        .setBackgroundColor(Color.argb(alpha, 229, 68, 21))
                } else {
                    requireView().findViewById<TitleBar>(R.id.titleMember)
                        .setBackgroundColor(Color.argb(255, 229, 68, 21))
                }

                // The back-to-top button appears only once the scroll offset passes 2000 pixels.
                requireView().findViewById<ImageView>(R.id.ivMemberTop).visibility =
                    if (scrollY > 2000) View.VISIBLE else View.GONE
            }
        })

        requireView().findViewById<ImageView>(R.id.ivMemberTop).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
            }
        })
        // addBannerLifecycleObserver ties the banner's auto-play to this fragment's lifecycle. The
        // adapter stays null if the fragment has no context at this point.
        val banner = requireView().findViewById<Banner<*, *>>(R.id.bannerMember)
            .setIndicator(CircleIndicator(context))
            .addBannerLifecycleObserver(this)
            .setAdapter(getContext()?.let { HomeBannerAdapter(it) })
        banner.setOnBannerListener(object : OnBannerListener<Any?> {
            override fun OnBannerClick(data: Any?, position: Int) {
                // Only BannerEntity items trigger navigation; a click on any other data type does
                // nothing.
                if (data is BannerEntity) {
                    typeJump(requireContext(), data.jumpType, data.params, data.title)
                }
            }
        })

        // When the shared ViewModel already holds member data, the views are filled right away
        // from it. This path sets fewer views than the observer: the stop-FC layout, the receive
        // label, the second FC label and the daily dialog are left alone. Padding here is in raw
        // pixels, 40 when give_score isn't "0" and 20 otherwise.
        viewModel.memberNewLiveData.value?.response?.data?.let {
            memberNew = it
            ImageUtils.loadCircleImage(
                requireContext(),
                requireView().findViewById<ImageView>(R.id.iv_member_header),
                it.avatar ?: ""
            )
            requireView().findViewById<TextView>(R.id.tv_member_name).text = it.nickname ?: ""
            ImageUtils.loadImage(
                this,
                requireView().findViewById<ImageView>(R.id.iv_member_grade),
                getGrade(it.grade)
            )
            requireView().findViewById<TextView>(R.id.tv_member_invite).text = getString(
                R.string.member_new_invite,
                it.invite_code.toString()
            )
            requireView().findViewById<TextView>(R.id.tv_member_fc_get).setPadding(
                if (it.give_score != "0") 40 else 20, 0, 0, 0
            )
            requireView().findViewById<TextView>(R.id.tv_member_fc_get).setBackgroundResource(
                if (it.give_score == "0") R.drawable.ic_member_new_fc_bg else R.drawable.ic_member_new_fc_up
            )

            requireView().findViewById<TextView>(R.id.tv_member_fc_get).text = getString(
                R.string.member_new_get_fc,
                it.give_score.toString()
            )
            requireView().findViewById<TextView>(R.id.tv_member_profit).text = it.earnings ?: ""
            requireView().findViewById<TextView>(R.id.tv_member_withdrawal).text = it.able_withdraw ?: ""
            requireView().findViewById<TextView>(R.id.tv_member_balance).text = it.money ?: ""
            requireView().findViewById<TextView>(R.id.tv_member_fc).text = it.score.toString()

            requireView().findViewById<ConstraintLayout>(R.id.cl_member_banner).visibility =
                if (it.banner.size > 0) View.VISIBLE else View.GONE
            if (it.banner.size > 0) {
                requireView().findViewById<Banner<*, *>>(R.id.bannerMember).setDatas(it.banner as List<Nothing>)
                    .start()
            }
        }
    }

    override fun initData() {
        // Brings the expandable section's label and visibility in line with rl_member_new_show's
        // selected state. The toggle in onClick applies the same rule.
        requireView().findViewById<TextView>(R.id.tv_member_new_more).text =
            if (requireView().findViewById<RelativeLayout>(R.id.rl_member_new_show).isSelected) getString(R.string.member_new_receive) else getString(
                R.string.member_new_more
            )
        requireView().findViewById<LinearLayout>(R.id.ll_member_new_more).visibility =
            if (requireView().findViewById<RelativeLayout>(R.id.rl_member_new_show).isSelected) View.VISIBLE else View.GONE
        // Only the first page of hot goods is requested here; member data is requested again only
        // by pull-to-refresh.
        viewModel.getHotGoods(AccountManager.token, true)
    }

    /**
     * Inflates one page per entry, loads its rounded image and gives it a click handler that
     * passes that entry's jump fields to typeJump. Pages are appended to images without clearing
     * it, so a second call adds to the existing pages.
     */
    private fun setBannerData(entity: List<BannerEntity>) {
        for (bannerEntity in entity) {
            val itemView: View = View.inflate(activity, R.layout.item_member_banner, null)
            val imageView = itemView.findViewById<ImageView>(R.id.img_member_banner)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    typeJump(
                        requireContext(),
                        bannerEntity.jumpType,
                        bannerEntity.params,
                        bannerEntity.title
                    )
                }
            })
            ImageUtils.loadRoundCornerImage(requireContext(), imageView, bannerEntity.image ?: "")
            images.add(itemView)
        }
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        // Keeps every page alive off screen, for example 4 pages give a limit of 3, while 0 or 1
        // pages give the minimum limit of 1.
        requireView().findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit =
            if (images.size > 1) images.size - 1 else 1
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Dispatches on the clicked view's id; an id not listed here, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_member_header -> {
                EditUserInfoActivity.start(requireActivity())
            }
            R.id.tv_member_invite -> {
                // Before member data arrives, memberNew is null, and toString on the null result
                // copies the text "null".
                requireContext().clipData(memberNew?.invite_code.toString())
            }
            R.id.img_member_invite_friend -> {
                MemberNewInviteActivity.startActivity(requireActivity())
            }

            R.id.tv_member_new_rule -> {
                // Passes the rule text from the last member response, or an empty string if none
                // has arrived yet.
                WelfareActivity.startActivity(
                    requireContext(), getString(R.string.member_new_rule), memberNew?.rule ?: ""
                )
            }
            R.id.cl_member_fc_mall -> {

                MemberFCMallActivity.startActivity(requireActivity())
            }
            R.id.cl_member_fc_recharge -> {
                BalanceOperationActivity.startRecharge(requireActivity())
            }
            R.id.cl_member_fc_reflect -> {
                MemberFCMoneyActivity.startActivity(requireActivity())
            }
            R.id.tv_member_go_sign -> {
                MemberSignActivity.startActivity(requireActivity())
            }
            R.id.tv_member_go_luck -> {
                MemberTurnTableActivity.startActivity(requireActivity())
            }
            R.id.tv_member_new_order -> {
                startActivity(Intent(requireContext(), MemberOrderListActivity::class.java))
            }

            R.id.tv_member_new_orderdt -> {
                startActivity(Intent(requireContext(), MemberRebateActivity::class.java))
            }
            R.id.tv_member_new_earning -> {
                startActivity(Intent(requireContext(), MemberIncomeActivity::class.java))
            }
            R.id.tv_member_new_group -> {
                MemberNewTeamActivity.startActivity(requireActivity())
            }
            R.id.tv_member_new_publish -> {
                MainActivity.Index.toDiscover()
            }
            // Flips the selected state and then re-derives the label and the visibility of the
            // extra section from the new state, the same way initData does.
            R.id.rl_member_new_show -> {
                requireView().findViewById<RelativeLayout>(R.id.rl_member_new_show).isSelected =
                    !requireView().findViewById<RelativeLayout>(R.id.rl_member_new_show).isSelected
                requireView().findViewById<TextView>(R.id.tv_member_new_more).text =
                    if (requireView().findViewById<RelativeLayout>(R.id.rl_member_new_show).isSelected) getString(R.string.member_new_receive) else getString(
                        R.string.member_new_more
                    )
                requireView().findViewById<LinearLayout>(R.id.ll_member_new_more).visibility =
                    if (requireView().findViewById<RelativeLayout>(R.id.rl_member_new_show).isSelected) View.VISIBLE else View.GONE
            }
            R.id.rl_member_new_withdrawal -> {
                BalanceOperationActivity.startWithdraw(requireActivity())
            }
            R.id.rl_member_balance -> {
                // no action for the balance entry
            }
            R.id.rl_member_new_profit -> {
                startActivity(Intent(requireContext(), MemberIncomeActivity::class.java))
            }


            R.id.rl_member_fc_reflect -> {
                MemberFCWithdrawalActivity.startActivity(requireActivity())
            }
        }
    }

    /**
     * Maps grades 0 through 5 to their own icons. Any other value, whether negative or above 5,
     * falls through to ic_vip_6: grade 7 gives ic_vip_6, and so does grade -1.
     */
    fun getGrade(grade: Int): Int {
        return when (grade) {
            0 -> {
                R.mipmap.ic_vip_0
            }
            1 -> {
                R.mipmap.ic_vip_1
            }
            2 -> {
                R.mipmap.ic_vip_2
            }
            3 -> {
                R.mipmap.ic_vip_3
            }
            4 -> {
                R.mipmap.ic_vip_4
            }
            5 -> {
                R.mipmap.ic_vip_5
            }
            else -> {
                R.mipmap.ic_vip_6
            }
        }
    }
}
