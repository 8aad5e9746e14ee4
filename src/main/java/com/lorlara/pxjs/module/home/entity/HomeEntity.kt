package com.lorlara.pxjs.module.home.entity

import com.lorlara.pxjs.module.mine.entity.CouponEntity

/**
 *  home page data entity
 * @param group_image : group buying
 * @param spike_image : limited time sell
 */
data class HomeEntity(
    val banner: List<BannerEntity> = arrayListOf(),
    val navigation: List<NavigationEntity> = arrayListOf(),
    val ad: AdEntity? = null,
    val grass: List<GrassEntity> = arrayListOf(),
    val sell: List<SellEntity> = arrayListOf(),
    val nextSell: List<SellEntity> = arrayListOf(),
    val coupon: CouponEntity? = null,
    var group_image: String? = null,
    var spike_image: String? = null,
    var sellData: SellDataEntity? = null
)
