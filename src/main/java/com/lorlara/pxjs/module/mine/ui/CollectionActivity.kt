/*
 * Hosts a two-page collection screen (goods and shops) and keeps the title bar's right text and
 * the bottom batch bar in step with whichever page is visible. Title, check-all and cancel clicks
 * are forwarded to the current page's fragment, which getCurrentFragment resolves. On page change,
 * refreshTitleAndBottom rebuilds the bar from that fragment's own edit mode and check status.
 * Check-status events from the view model update the bar only when their type matches the visible
 * page.
 */
package com.lorlara.pxjs.module.mine.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.vm.CollectionViewModel

class CollectionActivity : ViewModelActivity<CollectionViewModel>() {

    /**
     * The view model is scoped to this activity through the application factory, so it outlives
     * configuration changes.
     */
    override fun setViewModel(): CollectionViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(CollectionViewModel::class.java)
    }

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleCollection)

    override fun getLayoutResId() = R.layout.activity_collection

    /**
     * These are fallbacks, created lazily on first lookup and used only while the fragment manager
     * holds no fragment under the page tag.
     */
    private val goodsFragment by lazy { CollectionGoodsFragment.newInstance(CollectionGoodsFragment.TYPE_GOODS) }
    private val shopFragment by lazy { CollectionGoodsFragment.newInstance(CollectionGoodsFragment.TYPE_SHOPS) }

    override fun initUI() {
        // Edit mode is toggled on the visible page only, and then the title and bottom bar are
        // re-read from that fragment.
        findViewById<TitleBar>(R.id.titleCollection).setRightClickListener {
            val fragment = getCurrentFragment(findViewById<ViewPager2>(R.id.vpCollection).currentItem)
            fragment.toggleEditMode()

            refreshTitleAndBottom(fragment)

        }

        // The selected flag is flipped before it is passed on, so the fragment receives the new
        // value; an unselected view sends true, meaning check every item.
        findViewById<LinearLayout>(R.id.viewCheckAll).setOnClickListener {
            findViewById<LinearLayout>(R.id.viewCheckAll).isSelected =
                !findViewById<LinearLayout>(R.id.viewCheckAll).isSelected
            val fragment = getCurrentFragment(findViewById<ViewPager2>(R.id.vpCollection).currentItem)
            fragment.checkAll(findViewById<LinearLayout>(R.id.viewCheckAll).isSelected)
        }
        findViewById<TextView>(R.id.tvCollectionCancel).setOnClickListener {
            val fragment = getCurrentFragment(findViewById<ViewPager2>(R.id.vpCollection).currentItem)
            fragment.cancelCollect()
        }

        findViewById<ViewPager2>(R.id.vpCollection).apply {
            // Child 0 of ViewPager2 is its inner RecyclerView, and the safe call skips this when
            // it is absent.
            getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
            // With only two pages, a limit of 1 keeps both fragments alive while either is shown.
            offscreenPageLimit = 1

            adapter = object : FragmentStateAdapter(this@CollectionActivity) {
                override fun createFragment(position: Int) =
                    getCurrentFragment(position)

                override fun getItemCount() = 2
            }


        }
        findViewById<ViewPager2>(R.id.vpCollection).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            //Tab切换的时候底部的批量操作区域更新
            override fun onPageSelected(position: Int) {
                // Each fragment keeps its own state, so a tab switch restores that page's bar
                // instead of carrying over the previous one.
                val fragment = getCurrentFragment(position)
                refreshTitleAndBottom(fragment)


            }
        })

        // Position 0 gets the goods tab layout and any other position the shop layout; attach runs
        // after the adapter is set above.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabCollection),
            findViewById<ViewPager2>(R.id.vpCollection)
        ) { tab, position ->
            when (position) {
                0 -> {
                    tab.setCustomView(R.layout.item_collect_goods)
                }
                else -> tab.setCustomView(R.layout.item_collect_shop)
            }
        }.attach()

    }

    /**
     * While the fragment is editing, the bottom bar is shown and the title reads done; otherwise
     * the bar is hidden and the manager label returns.
     */
    fun refreshTitleAndBottom(fragment: CollectionGoodsFragment) {
        findViewById<TitleBar>(R.id.titleCollection).setRightTextContent(
            getString(if (fragment.isEditMode) R.string.done else R.string.collection_manager)
        )

        //每个Fragment保存自己的editMode状态 切换时根据位置替换
        findViewById<FrameLayout>(R.id.viewCollection).visibility =
            if (fragment.isEditMode) View.VISIBLE else View.GONE

        findViewById<LinearLayout>(R.id.viewCheckAll).isSelected =
            fragment.checkStatus.allCheck

        // Cancel stays disabled until at least one item is checked.
        findViewById<TextView>(R.id.tvCollectionCancel).isEnabled =
            fragment.checkStatus.checkAny
    }

    /**
     * FragmentStateAdapter tags fragments "f" plus the item id, which by default equals the
     * position, so "f0" and "f1" find fragments restored after recreation. A missing tag or wrong
     * type makes the cast null and falls back to the lazy instance; any nonzero position maps to
     * shops.
     */
    internal fun getCurrentFragment(position: Int) =
        supportFragmentManager.findFragmentByTag("f${if (position == 0) 0 else 1}") as? CollectionGoodsFragment
            ?: when (position) {
                0 -> goodsFragment
                else -> shopFragment
            }

    override fun initViewModel() {
        getViewModel().checkStatusChangeSubscribe()
            .observe(this, Observer { checkStatusChange ->
                //事件内带有类型 根据类型和当前fragment的类型对比
                val position = if (checkStatusChange.type == CollectionGoodsFragment.TYPE_GOODS) 0 else 1
                // Events for the hidden page are ignored; for example, a shops event while goods
                // is shown changes nothing, and the bar is rebuilt on the next page change.
                if (findViewById<ViewPager2>(R.id.vpCollection).currentItem == position) {
                    findViewById<LinearLayout>(R.id.viewCheckAll).isSelected =
                        checkStatusChange.checkStatus.allCheck
                    findViewById<TextView>(R.id.tvCollectionCancel).isEnabled =
                        checkStatusChange.checkStatus.checkAny
                }


            })
    }


}
