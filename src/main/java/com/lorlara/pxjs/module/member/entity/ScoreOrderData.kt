/*
 * Serializable order record of three strings and an Int, all defaulted.
 */
package com.lorlara.pxjs.module.member.entity

import java.io.Serializable

class ScoreOrderData(var payment: String = "", var payInfo: String = "", var order_id: String = "", var pay_type: Int = 0) :Serializable
