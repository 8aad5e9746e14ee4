/*
 * Supplies the pages of an image carousel: each page is a full-size ImageView created in code, and
 * binding loads the entry's image URL into the holder's img view through ImageUtils. A null entry
 * or null image is passed on as an empty string, and a null holder loads nothing.
 */
package com.lorlara.pxjs.module.home.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.lorlara.pxjs.module.home.entity.BannerEntity
import com.lorlara.pxjs.utils.ImageUtils
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(private val context:Context) :
    BannerAdapter<BannerEntity, BannerViewHolder>(null) {
    /**
     * The parent argument is ignored, and each page view fills its parent in both directions, so
     * the image covers the whole banner area.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        val imageView = ImageView(context)
        val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.layoutParams = params
        return BannerViewHolder(imageView)
    }

    override fun onBindView(
        holder: BannerViewHolder?,
        data: BannerEntity?,
        position: Int,
        size: Int
    ) {
        holder?.let {
            ImageUtils.loadImage(context, it.img, data?.image?:"")
        }
    }

}
