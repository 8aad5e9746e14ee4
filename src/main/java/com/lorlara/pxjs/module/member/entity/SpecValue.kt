package com.lorlara.pxjs.module.member.entity

import java.io.Serializable

/**
 * 规格值
 */
data class SpecValue(val id: Int, val value: String) : Serializable
