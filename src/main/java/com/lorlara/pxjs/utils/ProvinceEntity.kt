/*
 * Province record parsed by Gson, whose "citys" key fills cityList; the picker shows provinceName
 * as its text.
 */
package com.lorlara.pxjs.utils

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class ProvinceEntity(
    val provinceId: Int,
    val provinceName: String = "",
    @SerializedName("citys") val cityList: List<CityEntity> = ArrayList()
) : IPickerViewData
{

    override fun getPickerViewText(): String
    {
        return provinceName
    }
}
