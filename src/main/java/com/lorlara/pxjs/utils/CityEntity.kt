/*
 * City option for the picker library, which shows cityName. Gson fills areaList with AreaEntity
 * children from the JSON "areas" key, and it defaults to an empty list.
 */
package com.lorlara.pxjs.utils

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class CityEntity(
    val cityId: Int,
    val cityName: String="",
    @SerializedName("areas")val areaList: MutableList<AreaEntity> = mutableListOf()
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return cityName
    }
}
