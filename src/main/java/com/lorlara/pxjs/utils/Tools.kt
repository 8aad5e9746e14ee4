/*
 * Turns a bank card number into display info for the bank list and masks long card numbers. Both
 * functions are plain string checks that share no state.
 */
package com.lorlara.pxjs.utils

import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.ui.BankListActivity

object Tools {

    /**
     * Returns a name, colour hex and icon resource built from leading digits; the input is matched
     * as a raw string, so spaces or other separators are not stripped first.
     */
    fun identifyChineseBank(bankCardNumber: String): BankListActivity.BankInfo {
        val bankName: String
        val bankColor: String
        val bankType: Int

        // Branches are tried top to bottom and the first matching prefix wins; a number that
        // matches none of them, including an empty string, falls to the generic entry.
        when {
            bankCardNumber.startsWith("4580") || bankCardNumber.startsWith("6222") -> {
                bankName = "工商银行"
                bankColor = "#FF4500"
                bankType = R.mipmap.img_gongshang
            }

            bankCardNumber.startsWith("6228") -> {
                bankName = "农业银行"
                bankColor = "#008000"
                bankType = R.mipmap.img_nongye
            }

            bankCardNumber.startsWith("601382") || bankCardNumber.startsWith("621660") || bankCardNumber.startsWith("621669") || bankCardNumber.startsWith("621756") || bankCardNumber.startsWith("621758") || bankCardNumber.startsWith("4563") || bankCardNumber.startsWith("6227") -> {
                bankName = "中国银行"
                bankColor = "#FF0000"
                bankType = R.mipmap.img_zhonggou
            }

            bankCardNumber.startsWith("4367") || bankCardNumber.startsWith("6217") || bankCardNumber.startsWith("6215") -> {
                bankName = "建设银行"
                bankColor = "#0000FF"
                bankType = R.mipmap.img_jianshe
            }

            bankCardNumber.startsWith("622260") || bankCardNumber.startsWith("622262") || bankCardNumber.startsWith("601428") -> {
                bankName = "交通银行"
                bankColor = "#1E90FF"
                bankType = R.mipmap.img_jiaogong
            }

            bankCardNumber.startsWith("622588") || bankCardNumber.startsWith("622609") || bankCardNumber.startsWith("469203") -> {
                bankName = "招商银行"
                bankColor = "#FFD700"
                bankType = R.mipmap.img_zhaoshang
            }

            bankCardNumber.startsWith("622918") || bankCardNumber.startsWith("622919") || bankCardNumber.startsWith("621771") -> {
                bankName = "中信银行"
                bankColor = "#FF6347"
                bankType = R.mipmap.img_zhongxin
            }

            // 其他银行
            else -> {
                bankName = "其他银行"
                bankColor = "#6A5ACD"
                bankType = R.mipmap.img_pufa
            }
        }

        return BankListActivity.BankInfo(bankName, bankColor, bankType)
    }

    /**
     * Numbers of 16 or more characters keep their first four and last four characters around a
     * fixed mask. For example, "6228480012345678" becomes "6228**** ****5678". Shorter input is
     * returned unchanged.
     */
    fun formatBankCardNumber(bankCardNumber: String): String {
        var number = bankCardNumber
        if (number.length >= 16) {
            val startDigits = number.substring(0, 4)
            val endDigits = number.substring(number.length - 4)
            // The mask is the same length whatever the card length, so a 19-digit number also
            // shows exactly eight asterisks.
            number =
                "$startDigits**** ****$endDigits"
        }
        return number
    }

}
