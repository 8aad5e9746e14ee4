/*
 * Holds the database file name used for SearchViewModel's search history.
 */
@file:JvmName("SearchViewModelKt")

package com.lorlara.pxjs.module.home.vm

const val DATABASE_NAME = "search_history"
