/*
 * Opens the full-screen image viewer when an image page of the product banner is tapped. It passes
 * only the banner's image URLs and the tapped image's index within that filtered list; taps on
 * other page types do nothing.
 */
package com.lorlara.pxjs.module.product.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lorlara.pxjs.module.product.adapter.BannerUIEntity
import com.lorlara.pxjs.module.product.adapter.ProductBannerAdapter

internal class BannerItemClickListener(private val bannerAdapter: ProductBannerAdapter, private val activity: ProductDetailActivity) : OnItemClickListener {
    override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        if (bannerAdapter.data[position].type == BannerUIEntity.IMAGE) {
            val imageList = arrayListOf<String>()
            var currentPosition = 0
            val imageUrl = bannerAdapter.data[position].imageUrl
            for (entity in bannerAdapter.data) {
                if (entity.type == BannerUIEntity.IMAGE) {
                    imageList.add(entity.imageUrl ?: "")
                    if (entity.imageUrl == imageUrl) {
                        // The index counts only image pages, e.g. [VIDEO, IMAGE a, IMAGE b] tapped
                        // at 2 gives [a, b] and 1; with duplicate URLs the last match wins.
                        currentPosition = imageList.lastIndex
                    }
                }
            }
            WatcherActivity.open(activity, imageList, currentPosition)
        }
    }

}
