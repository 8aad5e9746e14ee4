/*
 * Top-level string constants, which @file:JvmName exposes to Java as static fields of
 * LoginManagerKt.
 */
@file:JvmName("LoginManagerKt")

package com.lorlara.pxjs.module.login.model

const val CHANGE = "changemobile"
const val LOGIN = "mobilelogin"
