/*
 * Turntable state with two award lists, draw counts, score values and rule text, defaulting to
 * empty or zero.
 */
package com.lorlara.pxjs.module.member.entity

data class TurntableData(
    val award: ArrayList<AwardData> = arrayListOf(),
    val award_desc: List<AwardData> = arrayListOf(),
    val free_draws_num: Int = 0,
    val score_lottery: Int = 0,
    val score: Int = 0,
    val draws_num: Int = 0,
    val rule: String = ""
)
