/*
 * Holds team counts for total, today and yesterday, all defaulting to zero.
 */
package com.lorlara.pxjs.module.member.entity

data class TeamData(
    var total: Int = 0,
    var today: Int = 0,
    var yesterday: Int = 0
)
