/*
 * Holds the fields of one draw result, all mutable, defaulting to zero, false or empty strings.
 */
package com.lorlara.pxjs.module.member.entity

data class LotteryDoData(
    var is_gain:Boolean = false,
    var award_id:Int = 0,
    var id:Int = 0,
    var score_lottery:Int = 0,
    var score:Int = 0,
    var free_draws_num:Int  = 0,
    var name:String = "",
    var image:String = "",
    var draws_num:Int = 0,
    var need_address:Boolean = false

)
