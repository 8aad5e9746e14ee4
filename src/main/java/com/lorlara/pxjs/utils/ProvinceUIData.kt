/*
 * Three lists aligned by index: provinces, their cities, and their cities' areas.
 */
package com.lorlara.pxjs.utils

data class ProvinceUIData(
    val provinceUIList: List<ProvinceEntity>,
    val cityUIList: List<List<CityEntity>>,
    val areaUIList: List<List<List<AreaEntity>>>
)
