/*
 * Holds an optional title, description and image, each defaulting to null.
 */
package com.lorlara.pxjs.module.member.entity

data class InterestChildEntity(
    val title:String? = null,
   val desc:String? = null,
   val image:String? = null
)
