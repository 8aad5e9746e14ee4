/*
 * Holds the selection state of a list: whether every item is checked and whether any is.
 */
package com.lorlara.pxjs.module.mine.ui

data class CheckStatusEntity(var allCheck: Boolean = false, var checkAny: Boolean = false)
