/*
 * Reacts to banner page changes. Reaching a trailing PULL page scrolls the screen to the details
 * section and snaps the pager back, and a video in the first slot resumes or pauses as the user
 * enters or leaves it. It reads data[0] and last(), so the banner list is expected to be
 * non-empty.
 */
package com.lorlara.pxjs.module.product.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.BannerUIEntity
import com.lorlara.pxjs.widget.SlowNestedScrollView
import com.shuyu.gsyvideoplayer.GSYVideoManager

internal class BannerPageChangeCallback(private val viewPager: ViewPager2, private val activity: ProductDetailActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        if (position == activity.bannerAdapter.data.lastIndex && activity.bannerAdapter.data.last().type == BannerUIEntity.PULL) {
            activity.findViewById<SlowNestedScrollView>(R.id.scrollProduct).scrollTo(0, activity.findViewById<View>(R.id.detailView).top - activity.findViewById<TitleBar>(R.id.titleProduct).height)
            // The 300 ms delay lets the scroll happen first, then returns the pager to the last
            // real page so the PULL page never stays selected.
            activity.findViewById<ViewPager2>(R.id.bannerProduct).postDelayed({ viewPager.setCurrentItem(activity.bannerAdapter.data.lastIndex - 1) }, 300)
        }

        if (activity.bannerAdapter.data[0].type == BannerUIEntity.VIDEO && position == 0) {
            if (!activity.bannerAdapter.data[0].userStop) {
                GSYVideoManager.onResume()
            }
        } else if (activity.bannerAdapter.data[0].type == BannerUIEntity.VIDEO && position > 0) {
            if (GSYVideoManager.instance().isPlaying) {
                // Clearing userStop marks this pause as automatic, so coming back to page 0
                // resumes playback.
                activity.bannerAdapter.data[0].userStop = false
                GSYVideoManager.onPause()
            }
        }
    }
}
