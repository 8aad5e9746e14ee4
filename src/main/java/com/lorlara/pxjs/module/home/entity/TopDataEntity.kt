/*
 * Pairs banner entries with navigation category entries, both lists defaulting to empty.
 */
package com.lorlara.pxjs.module.home.entity

data class TopDataEntity(
    val banner : List<BannerEntity> = arrayListOf(),
    val category : List<NavigationEntity> = arrayListOf()
)
