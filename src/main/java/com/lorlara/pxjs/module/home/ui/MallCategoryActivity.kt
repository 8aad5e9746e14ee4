/*
 * Shows one mall category as a screen with a search button, a banner carousel, a cart shortcut and
 * two swipeable tabs of products and brands. The category id arrives as the catId intent extra,
 * which open sets. initData copies that id into the view model and requests the category, and
 * initViewModel fills the banner from a successful response. The pager builds a product fragment
 * at position 0 and a brand fragment at position 1, each given the same id. TabLayoutMediator
 * labels the tabs with the same position mapping, so the two must be changed together.
 */
package com.lorlara.pxjs.module.home.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.HomeBannerAdapter
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.module.home.entity.MallCategoryResponse
import com.lorlara.pxjs.module.home.vm.MallCategoryViewModel
import com.lorlara.pxjs.utils.typeJump
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

class MallCategoryActivity : ViewModelActivity<MallCategoryViewModel>() {

    override fun statusTitleBar(): View? = findViewById<LinearLayout>(R.id.topViewMallCategory)
    /**
     * Uses this activity as the store owner, so this view model belongs to the activity and is a
     * separate instance from the one each pager fragment creates for itself.
     */
    override fun setViewModel(): MallCategoryViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(MallCategoryViewModel::class.java)

    override fun getLayoutResId(): Int =
            R.layout.activity_mall_category

    override fun initUI() {
        findViewById<TextView>(R.id.tvMallCategorySearch).setOnClickListener {
            // cateId is read when the button is tapped, so it carries whatever initData stored
            // from the intent; with no extra it is 0.
            SearchActivity.mallOpen(this@MallCategoryActivity, viewModel.cateId.toLong())
        }
        findViewById<ViewPager2>(R.id.vpMallCategory).apply {
            // The first child of a ViewPager2 is its internal RecyclerView; turning off its
            // over-scroll removes the edge glow when swiping past either end.
            getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // With only two pages, a limit of 1 keeps the other page built while one is shown.
            offscreenPageLimit = 1
            adapter = object : FragmentStateAdapter(this@MallCategoryActivity) {
                // Two fixed pages: position 1 is the brand list and every other position is the
                // product list, the same mapping the tab mediator uses.
                override fun getItemCount(): Int = 2

                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        1 -> {
                            // A missing catId extra gives 0, the same fallback initData uses.
                            MallCategoryBrandFragment.getInstance(
                                intent.getIntExtra(
                                    ID,
                                    0
                                )
                            )
                        }
                        else -> {
                            MallCategoryProductFragment.getInstance(
                                intent.getIntExtra(
                                    ID,
                                    0
                                )
                            )
                        }
                    }
                }
            }
        }
        findViewById<Banner<BannerEntity, HomeBannerAdapter>>(R.id.bannerMallCategory).apply {
            // Ties the banner to this activity's lifecycle before the adapter and click listener
            // are chained on.
            addBannerLifecycleObserver(this@MallCategoryActivity)
                .setAdapter(HomeBannerAdapter(this@MallCategoryActivity))
                .setOnBannerListener(object : OnBannerListener<BannerEntity> {
                    override fun OnBannerClick(data: BannerEntity?, position: Int) {
                        // A null item is ignored; otherwise the item's jumpType, params and title
                        // decide where typeJump navigates.
                        data?.run {
                            typeJump(this@MallCategoryActivity, jumpType, params, title)
                        }
                    }
                })
        }
        TabLayoutMediator(
            findViewById(R.id.tabMallCategory),
            findViewById(R.id.vpMallCategory)
        ) { tab, position ->
            when (position) {
                1 -> tab.setCustomView(R.layout.item_mall_cate_brand)
                else -> tab.setCustomView(R.layout.item_mall_cate_product)
            }
        }.attach()
        findViewById<ImageView>(R.id.ivBasket).setOnClickListener {
            startActivity(Intent(this@MallCategoryActivity, CartActivity::class.java))
        }
    }

    override fun initViewModel() {
        viewModel.shopListLiveData.observe(this, object : Observer<HttpResponse<MallCategoryResponse>> {
            override fun onChanged(response: HttpResponse<MallCategoryResponse>?) {
                // Only SUCCESS is handled; any other status leaves the banner as it was.
                when (response!!.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        val response = response.response
                        response?.data?.let { data ->
                            findViewById<Banner<BannerEntity, HomeBannerAdapter>>(R.id.bannerMallCategory).apply {
                                // The banner list from the response replaces the adapter's data,
                                // and the carousel is then started so the new pages play.
                                adapter.setDatas(data.banner)
                                adapter.notifyDataSetChanged()
                                start()
                            }
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        viewModel.cateId = intent.getIntExtra(ID, 0)
        // Stores the id before the first request; the search button reads it back later.
        viewModel.mallCategory(AccountManager.getToken(), 0, true)
    }

    companion object {
        private const val TITLE = "title"
        const val ID = "catId"

        fun open(context: Context, title: String, id: Int) {
            context.startActivity(
                Intent(
                    context,
                    MallCategoryActivity::class.java
                )
                    .putExtra(TITLE, title)
                    .putExtra(ID, id)
            )
        }
    }
}
