/*
 * One banner slide: type picks the matching provider in ProductBannerAdapter, which then reads
 * videoUrl or imageUrl.
 */
package com.lorlara.pxjs.module.product.adapter

data class BannerUIEntity(
        val type: Int,
        val videoUrl: String? = null,
        val imageUrl: String? = null
) {

    // Banner item view types
    companion object {
        val VIDEO = 0
        val IMAGE = 1
        val PULL = 2
    }


    var userStop = true

    var isPlaying = false
}
