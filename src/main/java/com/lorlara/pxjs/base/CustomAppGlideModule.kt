/*
 * Declares a Glide application module with no overrides, so AppGlideModule's default behaviour
 * applies.
 */
package com.lorlara.pxjs.base

import com.bumptech.glide.module.AppGlideModule

class CustomAppGlideModule : AppGlideModule()
