/*
 * Adds nothing to BaseViewModel; it has no fields or methods of its own.
 */
package com.lorlara.pxjs.module.login.vm

import android.app.Application

import com.lorlara.lib.base.BaseViewModel

class GuideViewModel(application: Application) : BaseViewModel(application) {
}
