/*
 * Holds a list of day strings, which is empty by default.
 */
package com.lorlara.pxjs.module.member.entity

data class MemberCalendarEntity(
    val days:MutableList<String> = mutableListOf()
)
