/*
 * Holds an optional title and content, and is Serializable so instances support Java
 * serialization.
 */
package com.lorlara.pxjs.module.product.entity

import java.io.Serializable

data class ProblemEntity(val title: String? = null, val content: String? = null):Serializable
