/*
 * Shared constants: one integer request code, the count seven, and string keys.
 */
package com.lorlara.pxjs.utils

const val COMMON_INTENT = 0x29a
const val COMMON_SUM = "common_sum"
const val COMMON_INFO = "common_info"
const val COMMON_KEY = "common_key"
const val COMMON_STATE = "common_state"
const val COMMON_SEVEN = 7


val DAILY_INFO = "daily_info"
val FAMILY_ADD = "family_add"
val FAMILY_INFO = "family_info"
val EXPRESS_ADD = "express_add"
val EXPRESS_INFO = "express_info"
