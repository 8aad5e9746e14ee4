/*
 * Holds a sort option; sortAsc, declared outside the constructor, is ignored by equals and copy.
 */
package com.lorlara.pxjs.module.home.entity

data class CateSortUIEntity(
    val name: String,
    val type: String,
    val canSort: Boolean = false
) {
    var sortAsc: Boolean = true
}
