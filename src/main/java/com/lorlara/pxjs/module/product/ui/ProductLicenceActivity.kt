/*
 * Shows one licence image at full size. open() puts the image string into the launching intent
 * under a private key, and initData reads it back and passes it to ImageUtils.loadImageOrigin
 * together with the ivLicence view.
 */
package com.lorlara.pxjs.module.product.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ImageUtils

class ProductLicenceActivity : BaseActivity() {

    companion object {
        private const val LICENCE = "licence"

        fun open(activity: Activity, licence: String) {
            val intent = Intent(activity, ProductLicenceActivity::class.java)
                .putExtra(LICENCE, licence)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int =
            R.layout.activity_product_licence

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleQualification)
    }

    override fun initData() {
        ImageUtils.loadImageOrigin(
            this, findViewById(R.id.ivLicence),
            intent.getStringExtra(LICENCE) ?: ""
        )
    }
}
