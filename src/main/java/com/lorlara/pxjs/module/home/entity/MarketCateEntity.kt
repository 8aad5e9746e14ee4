/*
 * Market category payload: banners, navigation categories and grouped product lists, each
 * defaulting to empty.
 */
package com.lorlara.pxjs.module.home.entity

data class MarketCateEntity(
    val banner:MutableList<BannerEntity> = mutableListOf(),
    val category:MutableList<NavigationEntity> = mutableListOf(),
    val list:MutableList<MarketCateListEntity> = mutableListOf())
