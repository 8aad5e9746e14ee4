/*
 * Robolectric tests for the web library's file download screen, fed from a local HTTP server that
 * returns fixed bytes. Each test opens FileDownActivity with file_name and file_url extras, clicks
 * ll_download and waits for the button and status labels to change. A second click on a finished
 * download starts a viewer intent.
 */
package com.lorlara.pxjs.misc

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.example.weblibrary.Activity.FileDownActivity
import com.lorlara.pxjs.ShopTestBase
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress

class WebLibraryTest : ShopTestBase() {
    private val bytes = "报价单\n苹果 19.90".toByteArray()
    private val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The handler declares a length equal to bytes.size, then writes the bytes and closes the
        // body.
        createContext("/files/offer.txt") { it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { o -> o.write(bytes) } }
        start()
    }

    @After
    fun stopFiles() = files.stop(0)

    private fun open(url: String): FileDownActivity = launch(FileDownActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FileDownActivity::class.java).putExtra("file_name", "offer.txt").putExtra("file_url", url))

    /**
     * View ids are looked up by name in the app's package at runtime instead of through an R
     * class.
     */
    private fun text(screen: FileDownActivity, id: String) =
        screen.findViewById<TextView>(screen.resources.getIdentifier(id, "id", screen.packageName)).text.toString()

    private fun click(screen: FileDownActivity, id: String) =
        screen.findViewById<View>(screen.resources.getIdentifier(id, "id", screen.packageName)).performClick()

    @Test
    fun web3_downloadAFileThenOpenIt() {
        val screen = open("http://127.0.0.1:${files.address.port}/files/offer.txt")
        assertEquals("下载", text(screen, "btn_state"))
        assertEquals("未下载", text(screen, "tv_state"))
        click(screen, "ll_download")
        waitUntil(message = "downloaded") { text(screen, "btn_state") == "打开" }
        assertEquals("已下载", text(screen, "tv_state"))
        // The file must be saved under the external storage directory at SDK/FileRecvive with its
        // file_name, holding exactly the bytes the server sent.
        val saved = File(android.os.Environment.getExternalStorageDirectory(), "SDK/FileRecvive/offer.txt")
        assertArrayEquals(bytes, saved.readBytes())

        click(screen, "ll_download")
        val view = nextStarted(screen)!!
        // The same button now opens the file: the started intent is ACTION_VIEW with type
        // text/plain.
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
    }

    @Test
    fun aFailedDownloadOffersARetry() {
        // Nothing is expected to listen on port 1 of the loopback address, so the connection fails
        // and the screen shows its retry state.
        val screen = open("http://127.0.0.1:1/files/offer.txt")
        click(screen, "ll_download")
        waitUntil(message = "failure") { text(screen, "btn_state") == "重新下载" }
        assertEquals("文件下载失败,请检查网络", text(screen, "tv_state"))
    }
}
