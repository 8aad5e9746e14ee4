/*
 * Holds three mutable strings per entry; score is kept as text here, not as a number.
 */
package com.lorlara.pxjs.module.member.entity

class FCInfoListData(
    var score: String,
    var memo: String,
    var create_time: String
)
