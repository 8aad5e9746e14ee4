/*
 * Reports a tapped spec value by its spec index and value index.
 */
package com.lorlara.pxjs.module.product.adapter

interface OnSpecValueClickListener {

    fun onValueClick(specIndex: Int, valueIndex: Int)
}
