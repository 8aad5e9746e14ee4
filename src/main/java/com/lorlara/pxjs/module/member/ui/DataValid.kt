package com.lorlara.pxjs.module.member.ui

/** Runs [block] on [value] only when it is not null. */
inline fun <T> dataValid(value: T?, block: T.() -> Unit) {
    // A null value skips the block. Nothing is returned either way.
    if (value != null) value.block()
}
