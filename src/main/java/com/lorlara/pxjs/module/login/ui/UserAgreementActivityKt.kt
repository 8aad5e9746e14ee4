/*
 * Intent extra key under which the agreement screen reports acceptance.
 */
package com.lorlara.pxjs.module.login.ui

const val AGREE = "agree"
