/*
 * Shows the user's coupons as swipeable pages with a tab strip, in one of two modes read from the
 * launching intent's TYPE extra. The default mode gives four pages and a history button, which
 * relaunches this activity in history mode with two pages. The page count, the fragment for each
 * position and each tab's label are each worked out separately from the same extra and position.
 * All three must change together.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R

class CouponActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_coupon

    /**
     * Each getter builds a new CouponListFragment on every read, so createFragment gives the pager
     * a fresh instance each time. The three arguments go to newInstance unchanged.
     */
    private val allFragment get() = CouponListFragment.newInstance(0, 0, 0)
    private val typeAllFragment
        get() = CouponListFragment.newInstance(1, 0, 0)
    private val typeGoodsFragment
        get() = CouponListFragment.newInstance(2, 0, 0)
    private val typeShopsFragment
        get() = CouponListFragment.newInstance(3, 0, 0)
    /**
     * The used and expired pages share their first two arguments and differ only in the third, 1
     * against 2.
     */
    private val typeUsedFragment get() = CouponListFragment.newInstance(0, 1, 1)
    private val typeExpiredFragment
        get() = CouponListFragment.newInstance(0, 1, 2)

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleCoupon)
    }

    override fun initUI() {
        findViewById<ViewPager2>(R.id.vpCoupon).run {
            adapter = object : FragmentStateAdapter(this@CouponActivity) {
                override fun getItemCount(): Int {
                    // A missing extra counts as TYPE_ALL. Any other value, not only TYPE_HISTORY,
                    // gives two pages, so positions 2 and 3 exist only in the default mode.
                    val type = intent.getIntExtra(TYPE, TYPE_ALL)
                    return if (type == TYPE_ALL) 4 else 2
                }

                override fun createFragment(position: Int): Fragment {
                    return getCurrentFragment(position)
                }
            }
            // The pager's first child is its internal RecyclerView; turning off its overscroll
            // removes the edge glow when swiping past the first or last page.
            getChildAt(0)?.overScrollMode = View.OVER_SCROLL_NEVER
        }
        findViewById<TextView>(R.id.tvCouponHistory).setOnClickListener {
            history(this)
        }
        // attach runs this callback once per page position and gives each tab a custom view
        // inflated from the shared tab layout. Labels follow getCurrentFragment's position order.
        // For example, position 1 reads coupon_type_all in the default mode and
        // coupon_type_expired in history mode.
        TabLayoutMediator(
            findViewById(R.id.tabCoupon),
            findViewById<ViewPager2>(R.id.vpCoupon)
        ) { tab, position ->
            when (position) {
                2 -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = getString(R.string.coupon_type_goods)
                    tab.customView = view
                }
                3 -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = getString(R.string.coupon_type_shops)
                    tab.customView = view
                }
                1 -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = if (intent.getIntExtra(TYPE, TYPE_ALL) == TYPE_ALL) {
                        getString(R.string.coupon_type_all)
                    } else {
                        getString(R.string.coupon_type_expired)
                    }
                    tab.customView = view
                }
                else -> {
                    val view = layoutInflater.inflate(R.layout.item_collect_shop, null)
                    view.findViewById<TextView>(R.id.tvTab).text = if (intent.getIntExtra(TYPE, TYPE_ALL) == TYPE_ALL) {
                        getString(R.string.all)
                    } else {
                        getString(R.string.coupon_type_used)
                    }
                    tab.customView = view
                }
            }
        }.attach()

        // Only the exact history value hides the history button and moves the tab strip to the
        // start edge. The cast requires the tab strip's parent to be a FrameLayout, or it throws.
        if (intent.getIntExtra(TYPE, TYPE_ALL) == TYPE_HISTORY) {
            val view = findViewById<TextView>(R.id.tvCouponHistory)
            view.isVisible = false
            val layout = findViewById<TabLayout>(R.id.tabCoupon)
            val params = layout.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.START
        }
    }

    // In history mode only the used and expired pages are shown
    private fun getCurrentFragment(position: Int): CouponListFragment {
        // Positions 2 and 3 need no mode check because getItemCount offers them only in the
        // default mode.
        return when (position) {
            2 -> typeGoodsFragment
            3 -> typeShopsFragment
            1 -> {
                if (intent.getIntExtra(TYPE, TYPE_ALL) == TYPE_ALL) typeAllFragment else typeExpiredFragment
            }
            else -> {
                if (intent.getIntExtra(TYPE, TYPE_ALL) == TYPE_ALL) allFragment else typeUsedFragment
            }
        }
    }

    companion object {
        internal const val TYPE = "type"
        internal const val TYPE_ALL = 0
        private const val TYPE_HISTORY = 1

        /**
         * Both launchers start this activity from the given one and differ only in the TYPE extra
         * they set.
         */
        fun all(activity: Activity){
            val intent = Intent(activity, CouponActivity::class.java)
                .putExtra(TYPE, TYPE_ALL)
            activity.startActivity(intent)
        }

        fun history(activity: Activity){
            val intent = Intent(activity, CouponActivity::class.java)
                .putExtra(TYPE, TYPE_HISTORY)
            activity.startActivity(intent)
        }
    }

}
