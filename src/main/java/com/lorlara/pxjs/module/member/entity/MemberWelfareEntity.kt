/*
 * Title and description pair, both nullable but defaulting to empty strings.
 */
package com.lorlara.pxjs.module.member.entity

data class MemberWelfareEntity(val title: String? = "", val desc: String? = "")
