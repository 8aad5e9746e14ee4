/*
 * Shows the coupon center as four swipeable pages with a tab strip, each page a
 * CouponCenterFragment built for one type constant. The pager's adapter asks getCurrentFragment
 * for the page at each position. The tab mediator labels the same positions separately, so any
 * change to the page order has to be made in both places.
 */
package com.lorlara.pxjs.module.mine.ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R

class CouponCenterActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_coupon_center

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleCouponCenter)
    }

    /**
     * Each access builds a new page fragment, as the pager expects of createFragment.
     */
    private val allFragment get() = CouponCenterFragment.newInstance(CouponCenterFragment.TYPE_ALL)
    private val typeAllFragment get() = CouponCenterFragment.newInstance(CouponCenterFragment.TYPE_ALL_AREA)
    private val typeShopFragment get() = CouponCenterFragment.newInstance(CouponCenterFragment.TYPE_SHOP)
    private val typeSingleFragment get() = CouponCenterFragment.newInstance(CouponCenterFragment.TYPE_GOODS)

    override fun initUI() {
        // The page count is fixed at 4, however the activity was started, since no intent extra
        // selects a mode here.
        findViewById<ViewPager2>(R.id.vpCouponCenter).run {
            adapter = object : FragmentStateAdapter(this@CouponCenterActivity){
                override fun getItemCount(): Int {
                    return 4
                }

                override fun createFragment(position: Int): Fragment {
                    return getCurrentFragment(position)
                }
            }
            // Turns off the overscroll glow on the pager's internal RecyclerView, which is its
            // first child.
            getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
        }

        // Labels match getCurrentFragment by position: 0 is all, 1 is coupon_type_all for
        // TYPE_ALL_AREA, 2 is shops for TYPE_SHOP and 3 is single for TYPE_GOODS.
        TabLayoutMediator(
            findViewById(R.id.tabCouponCenter),
            findViewById<ViewPager2>(R.id.vpCouponCenter)
        ) { tab, position ->
            when (position) {
                2 -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = getString(R.string.coupon_type_shops)
                    tab.customView = view
                }
                3 -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = getString(R.string.coupon_type_single)
                    tab.customView = view
                }
                1 -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = getString(R.string.coupon_type_all)
                    tab.customView = view
                }
                else -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = getString(R.string.all)
                    tab.customView = view
                }
            }
        }.attach()
    }

    /**
     * Any position outside 1 to 3 falls to the else branch, so position 0 and any unexpected index
     * both get the TYPE_ALL page.
     */
    private fun getCurrentFragment(position: Int): CouponCenterFragment{
        return when(position){
            2 -> typeShopFragment
            3 -> typeSingleFragment
            1 -> typeAllFragment
            else -> allFragment
        }
    }

}
