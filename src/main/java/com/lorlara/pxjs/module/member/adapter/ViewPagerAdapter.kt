/*
 * PagerAdapter over a caller-owned list of views, where each page's key object is the view itself.
 */
package com.lorlara.pxjs.module.member.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Pages are the given views, in list order; the list may grow before notifyDataSetChanged. */
class ViewPagerAdapter(private val views: MutableList<View>) : PagerAdapter() {
    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The view leaves the pager but stays in the list, ready for the next instantiateItem.
        container.removeView(obj as View)
    }
}
