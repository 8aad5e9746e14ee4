/*
 * Subclass of JCommonService that adds no behaviour of its own.
 */
package com.lorlara.pxjs.service

import cn.jpush.android.service.JCommonService

class CustomPushService :JCommonService() {

}
