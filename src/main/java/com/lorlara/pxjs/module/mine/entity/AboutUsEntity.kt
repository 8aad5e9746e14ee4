/*
 * Holds the about-us page text, defaulting to an empty string.
 */
package com.lorlara.pxjs.module.mine.entity

data class AboutUsEntity(
    val content: String = ""
)
