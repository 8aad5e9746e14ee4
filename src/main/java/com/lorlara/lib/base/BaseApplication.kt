/*
 * Application base that stores itself in INSTANCE during onCreate. It then runs prepareOnAllThread
 * in every process, and prepareOnMainThread only in the process whose name equals the package
 * name.
 */
package com.lorlara.lib.base

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

abstract class BaseApplication : Application() {
    companion object{
        lateinit var INSTANCE : Application
    }





    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        prepareOnAllThread()
        if (isMainThread()) prepareOnMainThread()
    }

    /**
     * 是否在主进程
     * @return
     */
    private fun isMainThread(): Boolean {
        val currentPid = Process.myPid()
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Finds this pid's entry; a process named with a suffix after the package name returns
        // false.
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == currentPid) {
                return applicationInfo.packageName == processInfo.processName
            }
        }
        // If the pid is not listed, the main-process setup is skipped.
        return false
    }

    abstract fun prepareOnAllThread()

    abstract fun prepareOnMainThread()
}
