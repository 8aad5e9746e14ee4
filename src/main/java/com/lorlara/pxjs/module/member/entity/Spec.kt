/*
 * Serializable data class; equality covers name and the whole spec_value list.
 */
package com.lorlara.pxjs.module.member.entity

import java.io.Serializable

data class Spec (val name:String, val spec_value:List<SpecValue>): Serializable
