/*
 * Points balance, rule text and category list; categories default to empty.
 */
package com.lorlara.pxjs.module.member.entity

class ScoreMallData(
        var score: Int,/*积分*/
        var rule: String,/*规则*/
        var category: List<CategoryData> = ArrayList()

)
