/*
 * Tests the customer-service screen's `WebView`. The page address comes from the `app.chatUrl`
 * system property, set to the stub server. The file chooser goes through Matisse and hands the
 * picked URIs back to the page's callback. The page's JavaScript bridge, named "Android", stores
 * and returns a string and closes the screen.
 */
package com.lorlara.pxjs.misc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.FrameLayout
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.customservice.CustomServiceActivity
import com.lorlara.pxjs.module.customservice.JSAndroid
import com.zhihu.matisse.Matisse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CustomServiceTest : ShopTestBase() {

    private fun open(): Pair<CustomServiceActivity, WebView> {
        // Set before the launch, so the screen loads the stub server's page, as the first
        // assertion checks.
        System.setProperty("app.chatUrl", server.baseUrl + "chat/client")
        val screen = launch(CustomServiceActivity::class.java)
        return screen to screen.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
    }

    @Test
    fun cs1_chatPageLoadsAndTheFileChooserReturnsPickedPictures() {
        val (screen, web) = open()
        assertEquals(server.baseUrl + "chat/client", shadowOf(web).lastLoadedUrl)

        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        var chosen: Array<Uri>? = null
        // The chooser must return true, meaning the screen will answer; the lambda records the
        // URIs it is given.
        assertTrue(shadowOf(web).webChromeClient!!.onShowFileChooser(web, { chosen = it }, null))
        settle(100)
        val pick = nextStarted(screen)!!
        val picture = Uri.parse("content://media/external/images/media/7")
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, arrayListOf(picture)))
        // The callback receives exactly the URIs from Matisse's selection extra.
        assertArrayEquals(arrayOf(picture), chosen)
    }

    @Test
    fun cs2_pageStoresReadsAStringAndClosesTheScreen() {
        val (screen, web) = open()
        val bridge = shadowOf(web).getJavascriptInterface("Android") as JSAndroid
        bridge.writeData("{\"visitor\":\"v1\"}")
        // `giveInformation` returns the string that `writeData` stored.
        assertEquals("{\"visitor\":\"v1\"}", bridge.giveInformation(""))
        bridge.openAndroid("")
        // `openAndroid` finishes the hosting screen.
        assertTrue(screen.isFinishing)
    }
}
