package com.lorlara.pxjs.utils

/**
 * The server's is_hide_spokesperson switch (sysConfig), set at start-up and read by the tab host.
 */
object AppUtils {
    /**
     * 0 until start-up sets it, so an earlier read gets 0.
     */
    private var hideSpokesperson = 0

    fun set_hide_spokesperson(hide: Int) {
        hideSpokesperson = hide
    }

    fun is_hide_spokesperson(): Int = hideSpokesperson
}
