/*
 * Formats amounts as strings with two decimals, rounded half up. The String version first keeps
 * only digits and dots.
 */
package com.lorlara.pxjs.utils

import java.math.BigDecimal
import java.math.RoundingMode

fun Double.showString():String{
    //对金额4舍5入 保留两位小数
    return BigDecimal.valueOf(this).setScale(2,RoundingMode.HALF_UP).toPlainString()
}
fun String.showString():String{
    // For example, "¥12.345" filters to "12.345" and yields "12.35".
    val filter = this.filter { it.isDigit() || it=='.' }
    return if (filter.isNotEmpty()) BigDecimal(filter).setScale(2,RoundingMode.HALF_UP).toPlainString() else ""
}
