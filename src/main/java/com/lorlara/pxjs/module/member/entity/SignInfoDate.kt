/*
 * Score, is_sign and log list, defaulting to 0, false and empty.
 */
package com.lorlara.pxjs.module.member.entity

class SignInfoDate(var score:Int=0, var is_sign:Boolean=false, var sign_log:List<SignDate> = arrayListOf())
