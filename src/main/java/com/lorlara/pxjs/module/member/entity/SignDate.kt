package com.lorlara.pxjs.module.member.entity

/** One signed-in day of the month: date is the plain day number ("7"). */
class SignDate(var date: String = "")
