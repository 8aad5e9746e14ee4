/*
 * District option for the picker library, which shows areaName as its text.
 */
package com.lorlara.pxjs.utils

import com.contrarywind.interfaces.IPickerViewData

data class AreaEntity(
    val id: Int,
    val areaName: String=""
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return areaName
    }
}
