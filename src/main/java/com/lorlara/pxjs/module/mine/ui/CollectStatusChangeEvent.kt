/*
 * An event pairing a list type with that list's current check status.
 */
package com.lorlara.pxjs.module.mine.ui

data class CollectStatusChangeEvent(val type: String, val checkStatus: CheckStatusEntity)
