/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.lorlara.pxjs.module.home.ui

class BackTabEvent
