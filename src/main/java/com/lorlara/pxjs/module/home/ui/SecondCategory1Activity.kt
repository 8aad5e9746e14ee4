/*
 * Shows a second-level category screen with a search entry, a banner, a row of category tabs and a
 * three-column grouped product list, all filled from one MarketViewModel response. initData picks
 * marketCate or secondCate by the TYPE extra, and the observer in initViewModel fills the banner,
 * builds one tab per category item and loads the tree list. Tabs and list are kept in step both
 * ways: tab clicks and popup picks scroll the list through getListAdapterRealPosition and
 * scrollToListPosition, while scrolling the list selects the tab that matches the first visible
 * row's parent.
 */
package com.lorlara.pxjs.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.adapter.SecondBannerAdapter
import com.lorlara.pxjs.module.home.adapter.SecondProductListAdapter
import com.lorlara.pxjs.module.home.entity.MarketCateListEntity
import com.lorlara.pxjs.module.home.popup.MarketTabPopupWindow
import com.lorlara.pxjs.module.home.vm.MarketViewModel
import com.lorlara.pxjs.utils.GridItemDecoration

/**
 * 二级分类页
 * 包含一个标题栏、选中分类按钮、轮播图、分类标签、商品列表
 */
class SecondCategory1Activity : ViewModelActivity<MarketViewModel>() {

  override fun getLayoutResId() = R.layout.activity_second_category1

  override fun setViewModel(): MarketViewModel {
    // The ViewModel is scoped to this activity and built with the application-backed factory.
    val viewModelProvider =
      ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
    return viewModelProvider.get(MarketViewModel::class.java)
  }

  override fun statusTitleBar(): View? {
    return findViewById<TitleBar>(R.id.titleSecond)
  }

  override fun initUI() {
    findViewById<TextView>(R.id.tvSecondSearch).setOnClickListener {
      // A missing TYPE extra counts as market; a missing ID is sent as 0, widened to Long for the
      // search screen.
      if (intent.getIntExtra(TYPE, TYPE_MARKET) == TYPE_MARKET) {
        SearchActivity.marketOpen(this, intent.getIntExtra(ID, 0).toLong())
      } else {
        SearchActivity.homeOpen(this, intent.getIntExtra(ID, 0).toLong())
      }
    }
    // 弹出分类标签选择窗口
    findViewById<ImageView>(R.id.ivSecondCategory).setOnClickListener {
      // The popup is told the current tab position before it is shown, so it can mark the active
      // category.
      popupWindow.setSelectedPosition(findViewById<TabLayout>(R.id.tabCate).selectedTabPosition)
        .showPopupWindow()
    }

    val layoutParams = findViewById<ViewPager2>(R.id.bannerSecond).layoutParams
    // The banner height is three quarters of the screen width; for example, a 1080 px wide screen
    // gives a height of 810 px.
    layoutParams.height = (ScreenUtil.getScreenWidth(this) * 0.75).toInt()

    findViewById<ViewPager2>(R.id.bannerSecond).adapter = bannerAdapter

    // This layout manager is also captured by the scroll listener below to read the first visible
    // row.
    val layoutManager = GridLayoutManager(findViewById<RecyclerView>(R.id.productList).context, 3)
    findViewById<RecyclerView>(R.id.productList).apply {
      this.layoutManager = layoutManager
      adapter = productAdapter
      addItemDecoration(
        GridItemDecoration(
          ScreenUtil.dip(context, 15),
          ScreenUtil.dip(context, 15),
          false
        )
      )
      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // Holds the first visible position from the last handled scroll, so the tab lookup runs
        // only when that position changes.
        var lastFirstPosition = 0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          val firstItemPosition = layoutManager.findFirstVisibleItemPosition()
          if (lastFirstPosition != firstItemPosition) {
            // 根据当前列表第一个可见的数据角标，获取这个数据条目的父节点，找到父节点在数据集中的索引，与tab索引对比，不一致时，更新tab选中状态
            var parentPosition = productAdapter.findParentNode(firstItemPosition)
            if (parentPosition < 0) {
              // A negative result means no parent was found, so the row itself is treated as the
              // parent, for example a group header.
              parentPosition = firstItemPosition
            }
            if (parentPosition != findViewById<TabLayout>(R.id.tabCate).selectedTabPosition) {
              // If the parent row is not a MarketCateListEntity, parentId is null and no tab is
              // selected.
              val parentId = (productAdapter.data[parentPosition] as? MarketCateListEntity)?.id
              viewModel.marketCateLiveData.value?.response?.data?.list?.apply {
                // The index matched in the response's list is used directly as the tab index.
                for ((index, marketCateListEntity) in withIndex()) {
                  if (parentId != null && marketCateListEntity.id == parentId) {
                    findViewById<TabLayout>(R.id.tabCate).getTabAt(index)?.select()
                    break
                  }
                }
              }
            }
            lastFirstPosition = firstItemPosition
          }
        }
      })
    }
  }

  override fun initViewModel() {
    viewModel.marketCateLiveData.observe(this, Observer {
      // Every emission is first passed to handlerResponseStatus; data is applied only on SUCCESS.
      handlerResponseStatus(it.status, it.statusTip)
      if (it.status == HttpResponseStatus.Status.SUCCESS) {
        it.response?.data?.apply {
          // Banner
          bannerAdapter.setNewData(this.banner)
          // Tab
          this.category.forEachIndexed { index, item ->
            findViewById<TabLayout>(R.id.tabCate).addTab(findViewById<TabLayout>(R.id.tabCate).newTab()
              .setCustomView(layoutInflater.inflate(R.layout.item_market_tab, null).let { tabView ->
                val tabText = tabView.findViewById<TextView>(R.id.tvMarketTab)
                tabText.text = item.name
                tabView.setOnClickListener { // 点击tab后，列表滚动到对应一级标签位置，且选中当前tab,有可能滚动不动？需要二次滚动
                  findViewById<AppBarLayout>(R.id.appBar).setExpanded(false)
                  findViewById<TabLayout>(R.id.tabCate).stopNestedScroll()
                  findViewById<TabLayout>(R.id.tabCate).getTabAt(index)?.select()
                  // The tab index is mapped to the group's position in the flattened adapter data
                  // before scrolling.
                  scrollToListPosition(getListAdapterRealPosition(index))
                }
                tabView
              }))
          }
          // 商品列表，嵌套树形列表
          productAdapter.setNewData(this.list as MutableList<BaseNode>)
        }
      }
    })
  }

  override fun initData() {
    val id = intent.getIntExtra(ID, 0)
    if (intent.getIntExtra(TYPE, TYPE_MARKET) == TYPE_MARKET) {
      // The market type loads through marketCate, and every other type loads through secondCate,
      // with the same token and id.
      viewModel.marketCate(AccountManager.token, id)
    } else {
      viewModel.secondCate(AccountManager.token, id)
    }
  }

  /**
   * 获取树形列表中，一级列表在树形列表数据集合中的索引
   */
  private fun getListAdapterRealPosition(tabIndex: Int): Int {
    // Finds the id of the group at tabIndex in the response list; if any step on the path is null,
    // 0 is used.
    val parentId = viewModel.marketCateLiveData.value?.response?.data?.list?.get(tabIndex)?.id ?: 0
    // Scans the flattened tree for the first group entity with that id; child rows are skipped
    // because they are not MarketCateListEntity.
    productAdapter.data.forEachIndexed { index, baseNode ->
      if (baseNode is MarketCateListEntity && baseNode.id == parentId) {
        return index
      }
    }
    // When no group matches, 0 is returned, so the list scrolls to its top.
    return 0
  }

  /**
   * 列表滚动到指定位置，延迟后再次滚动，使该条目显示在列表顶部
   */
  private fun scrollToListPosition(realPosition: Int) {
    // scrollToPosition only brings the row into view, often near the bottom, so the delayed pass
    // below aligns it.
    findViewById<RecyclerView>(R.id.productList).scrollToPosition(realPosition)
    findViewById<RecyclerView>(R.id.productList).postDelayed({
      val layoutManager = findViewById<RecyclerView>(R.id.productList).layoutManager as GridLayoutManager
      val firstItem = layoutManager.findFirstVisibleItemPosition()
      // When the target lies below the first visible row, its child index is realPosition -
      // firstItem; for example, with firstItem 4 and target 7, child 3's top is scrolled by.
      if (firstItem < realPosition) {
        if (realPosition - firstItem <= layoutManager.childCount) {
          val topOffset = layoutManager.getChildAt(realPosition - firstItem)?.top ?: 0
          findViewById<RecyclerView>(R.id.productList).scrollBy(0, topOffset)
        }
      } else {
        // When the target is at or above the first visible row, a positive top on the first child
        // means there is a gap, and the list is scrolled by that offset.
        if ((layoutManager.getChildAt(0)?.top ?: 0) > 0){
          val topOffset = layoutManager.getChildAt(0)?.top ?: 0
          findViewById<RecyclerView>(R.id.productList).scrollBy(0, topOffset)
        }
      }
    }, 200)
  }

  /**
   * 栏目列表
   */
  private val productAdapter = SecondProductListAdapter()

  /**
   * 轮播图适配器
   */
  private val bannerAdapter = SecondBannerAdapter()

  /**
   * 分类标签弹窗
   */
  @Suppress("UNCHECKED_CAST")
  private val popupWindow by lazy {
    // The category list is read once, on first use of the lazy popup; an empty list is used if no
    // data has arrived yet.
    val list =
      (viewModel.marketCateLiveData.value?.response?.data?.category ?: arrayListOf())
    MarketTabPopupWindow(
      this,
      list
    ) {
      // The popup reports the picked index; picking the tab that is already selected does nothing.
      if (it != findViewById<TabLayout>(R.id.tabCate).selectedTabPosition) {
        findViewById<TabLayout>(R.id.tabCate).getTabAt(it)?.select()
        scrollToListPosition(getListAdapterRealPosition(it))
      }
    }
  }

  companion object {

    private const val ID = "id"

    /**
     * TYPE selects both the request used in initData and the search screen opened from the search
     * entry.
     */
    private const val TYPE = "type"
    private const val TYPE_MARKET = 0
    private const val TYPE_GOODS = 1

    /**
     * 机构服务商站内二级分类
     */
    fun open(activity: Activity, id: Int) {
      // Opens the screen in market mode, using marketCate and market search.
      activity.startActivity(
        Intent(activity, SecondCategory1Activity::class.java).putExtra(ID, id)
          .putExtra(TYPE, TYPE_MARKET)
      )
    }

    /**
     * 商品服务商站内二级分类
     */
    fun goodsCate(activity: Activity, id: Int) {
      // Opens the screen in goods mode, which takes the secondCate and homeOpen paths.
      activity.startActivity(
        Intent(activity, SecondCategory1Activity::class.java).putExtra(ID, id)
          .putExtra(TYPE, TYPE_GOODS)
      )
    }
  }
}
