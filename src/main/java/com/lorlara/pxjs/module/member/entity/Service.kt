/*
 * Serializable data class; equality and hashing use desc and title.
 */
package com.lorlara.pxjs.module.member.entity

import java.io.Serializable

data class Service(val desc:String, val title:String):Serializable
