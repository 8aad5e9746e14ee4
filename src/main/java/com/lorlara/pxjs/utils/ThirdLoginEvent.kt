package com.lorlara.pxjs.utils

/**
 * @property success 是否成功
 * @property code 登陆返回的信息
 */
data class ThirdLoginEvent(val success: Boolean, val code: String)
