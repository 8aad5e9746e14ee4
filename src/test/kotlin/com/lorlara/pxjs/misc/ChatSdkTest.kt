/*
 * Tests a bundled chat SDK against a stub chat server. The SDK keeps its addresses, `WebView` and
 * ids in the static `Config`, and each SDK call is checked through the last URL loaded into
 * `Config.webView`, mostly `javascript:` calls on `sdkSocket`. The long test depends on its order:
 * start, socket service, socket connect, pushed event, visitor login, chat view, message centre,
 * quit and file downloads. After each test the socket is closed and the stub stopped.
 */
package com.lorlara.pxjs.misc

import com.example.weblibrary.Activity.chatActivity
import com.example.weblibrary.Business.TaskBusiness
import com.example.weblibrary.GlobConfig.Config
import com.example.weblibrary.SocketAndService.SocketIOClient
import com.example.weblibrary.SocketAndService.SocketService
import com.lorlara.pxjs.ShopTestBase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopstub.ChatSdkServer

class ChatSdkTest : ShopTestBase() {
    /**
     * Started as the test instance is built; `stopChat` stops it after each test.
     */
    private val chat = ChatSdkServer().start()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Returns "" when nothing has loaded yet, so `startsWith` checks read false instead of
     * throwing.
     */
    private fun page() = shadowOf(Config.webView).lastLoadedUrl ?: ""

    @After
    fun stopChat() {
        SocketIOClient.getInst().closeSocket()
        chat.stop()
    }

    @Test
    fun web1_web2_startLogInKeepASocketAndOpenTheChat() {
        // `Config` is static; its fields are reset here so values from another test do not carry
        // into this start.
        System.setProperty("app.chatSocket", chat.baseUrl)
        Config.address = chat.infoUrl
        Config.webView = null
        Config.visitorID = ""
        val sdk = TaskBusiness()
        sdk.InitSDK("jpush", "push-token", "shop", app)
        assertEquals(Config.FileAddress, page())

        // the start reply says where the socket is: the SDK starts its socket service
        waitUntil(message = "socket service") { shadowOf(app).peekNextStartedService() != null }
        val start = shadowOf(app).nextStartedService
        assertEquals(SocketService::class.java.name, start.component!!.className)
        assertEquals(chat.baseUrl, Config.SocketAddress)
        // Robolectric records `startService` without running it, so the service is built from that
        // intent and driven by hand.
        Robolectric.buildService(SocketService::class.java, start).create().startCommand(0, 1)
        waitUntil(message = "socket connected") { Config.isSocketConnected && page() == "javascript:sdkSocket.serviceConnect()" }

        // events from the chat server reach the page
        chat.push(JSONObject().put("cmd", "msg").put("content", "您好"))
        waitUntil(message = "event on page") { page().startsWith("javascript:sdkSocket.receiveMsg(") && page().contains("您好") }

        sdk.LoginServer("")
        waitUntil(message = "visitor login") { page().startsWith("javascript:sdkSocket.connectSuccess(") }
        // The visitor and company ids come from the stub's login reply.
        assertEquals("visitor1", Config.visitorID)
        assertEquals("72000001", Config.companyId)
        assertTrue(page().contains("\"pushType\":\"jpush\""))

        // WEB-2: the chat screen and the message centre
        sdk.enterChatView(Config.visitorID, Config.companyId, launch(android.app.Activity::class.java), null)
        // The null last argument shows up as the empty JavaScript string ''.
        assertEquals("javascript:sdkSocket.inTalkPage(\"visitor1\",\"72000001\",'')", page())
        assertEquals(chatActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        sdk.OpentheMessageManagementCenter("{\"talkId\":1}")
        assertEquals("javascript:sdkSocket.talkinfo({\"talkId\":1})", page())
        sdk.QuitService()
        assertEquals("javascript:sdkSocket.quitService()", page())

        // WEB-3: a file sent in chat is saved under the name its address or its header gives
        val download = shadowOf(Config.webView).downloadListener
        // No content-disposition is given, so the name is the last part of the address.
        download.onDownloadStart("${chat.baseUrl}/files/offer.txt", "", null, "text/plain", 3)
        assertEquals("offer.txt", shadowOf(app).nextStartedActivity.getStringExtra("file_name"))
        // The address ends in "7", so the name comes from the attachment header.
        download.onDownloadStart("${chat.baseUrl}/files/7", "", "attachment; filename=\"price.txt\"", "text/plain", 3)
        assertEquals("price.txt", shadowOf(app).nextStartedActivity.getStringExtra("file_name"))
    }

    /**
     * Logging in before `InitSDK` is refused with `IllegalArgumentException`.
     */
    @Test(expected = IllegalArgumentException::class)
    fun loginBeforeStartIsRefused() {
        TaskBusiness().LoginServer("v1")
    }
}
