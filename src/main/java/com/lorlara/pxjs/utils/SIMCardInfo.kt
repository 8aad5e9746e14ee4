package com.lorlara.pxjs.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

/**
 * The SIM card's own number, as far as the phone reports it.
 */
class SIMCardInfo(private val context: Context) {

    /** The line 1 number, or "" without a SIM, a known number or the permission to read it. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getPhoneNumber(): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).line1Number ?: ""
    } catch (e: SecurityException) {
        ""
    }
}
