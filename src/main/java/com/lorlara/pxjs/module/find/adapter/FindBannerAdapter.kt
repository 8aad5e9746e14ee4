/*
 * Supplies banner pages from image address strings. Each page is an ImageView made in code that
 * fills its parent, wrapped in BannerViewHolder, and binding loads the string into holder.img. A
 * null holder or null data leaves the page unbound.
 */
package com.lorlara.pxjs.module.find.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.lorlara.pxjs.module.home.adapter.BannerViewHolder
import com.lorlara.pxjs.utils.ImageUtils
import com.youth.banner.adapter.BannerAdapter

class FindBannerAdapter(private val context: Context) :
    BannerAdapter<String, BannerViewHolder>(null) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = ImageView(context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder?, data: String?, position: Int, size: Int) {
        if (holder != null && data != null) {
            ImageUtils.loadImage(context, holder.img, data)
        }
    }
}
