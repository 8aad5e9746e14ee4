/*
 * Keeps app settings in the "config" preferences file through SPUtil, each saved value read back
 * by a matching getter. isToday checks whether the saved timestamp falls on the current calendar
 * date. toBigDecimal and deFormat turn strings into amounts and fall back to zero instead of
 * throwing.
 */
package com.lorlara.pxjs.utils

import com.lorlara.lib.utils.SPUtil
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

object ConfigManager {
    private const val NAME = "config"
    private const val CUSTOMER_MOBILE = "mobile"
    private const val FIRST = "first"
    private const val IS_THAT_DAY = "is_that_day"
    /**
     * Held in memory only, so it is true again whenever the process restarts.
     */
    var HOME_TAB = true;
    fun saveCustomerMobile(mobile: String) {
        SPUtil.getInstance(NAME).putString(CUSTOMER_MOBILE, mobile)
    }

    fun saveFirstRun(first: Boolean) {
        SPUtil.getInstance(NAME).putBoolean(FIRST, first)
    }
    fun saveThatDayTime(content: Long) {
        SPUtil.getInstance(NAME).putLong(IS_THAT_DAY, content)
    }

    fun getCustomerMobile(): String {
        return SPUtil.getInstance(NAME).getString(CUSTOMER_MOBILE) ?: ""
    }

    fun getIsFirstRun(): Boolean {
        // Reads true until saveFirstRun stores a value.
        return SPUtil.getInstance(NAME).getBoolean(FIRST, true)
    }
    fun getThatDayTime(): Long {
        return SPUtil.getInstance(NAME).getLong(IS_THAT_DAY, 0)
    }
    private const val GOODS_CONTENT = "goodsContent"
    fun saveProductShareContent(content: String) {
        SPUtil.getInstance(NAME).putString(GOODS_CONTENT, content)
    }

    fun getProductShareContent(): String? {
        return SPUtil.getInstance(NAME).getString(GOODS_CONTENT)
    }
    private const val SHARE_TITLE = "title"
    fun saveShareTitle(title: String) {
        SPUtil.getInstance(NAME).putString(SHARE_TITLE, title)
    }
    private const val SHARE_CONTENT = "content"
    fun saveShareContent(content: String) {
        SPUtil.getInstance(NAME).putString(SHARE_CONTENT, content)
    }

    fun getShareTitle(): String? {
        return SPUtil.getInstance(NAME).getString(SHARE_TITLE)
    }
    fun getShareContent(): String? {
        return SPUtil.getInstance(NAME).getString(SHARE_CONTENT)
    }
    /**
     * 清除全部配置数据
     */
    fun clear() {
        SPUtil.getInstance(NAME).clear()
    }
    fun isToday():Boolean{
        // A value of zero, which is what getThatDayTime returns when nothing is saved, or a
        // negative time counts as not today.
        if (getThatDayTime()<=0){
            return false
        }
         return isThisTime(getThatDayTime(),"yyyy-MM-dd")
    }
    private fun isThisTime(time: Long, pattern: String): Boolean {
        val date = Date(time)
        // Both dates format in the device's default time zone. A time saved at 23:30 yesterday
        // gives a different yyyy-MM-dd string than now, so the result is false.
        val sdf = SimpleDateFormat(pattern)
        val param: String = sdf.format(date)//参数时间
        val now: String = sdf.format(Date())//当前时间
        return param == now
    }
    fun toBigDecimal(str: String):BigDecimal{
        return try {
            BigDecimal(str)
        } catch (e: Exception) {
            // Unparsable text such as "abc" becomes zero instead of an exception.
            BigDecimal("0")
        }
    }
    fun deFormat(str: String):String{
        return try {
            // Truncates to 8 places, then DecimalFormat cuts the value to two decimals: "3.14159"
            // gives "3.14" and "7" gives "7.00". Any parse failure returns "0.00".
            DecimalFormat("0.00").format(BigDecimal(str).setScale(8, BigDecimal.ROUND_DOWN).toDouble())
        } catch (e: Exception) {
            "0.00"
        }
    }


}
