/*
 * Calls LoginManager directly with listeners that only record their outcome, then runs the main
 * looper until an outcome arrives. The checks cover how a reply's code maps to success or failure,
 * and the token-expiry event and account reset on 401. They also cover the two upload codes that
 * both count as success.
 */
package com.lorlara.pxjs.login

import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import com.lorlara.lib.base.LoginTokenInvalidEvent
import com.lorlara.lib.base.UploadResponse
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponseException
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.login.entity.LoginResponse
import com.lorlara.pxjs.module.login.entity.SendCodeResponse
import com.lorlara.pxjs.module.login.model.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The http layer's rules, through LoginManager against the stand-in server. */
class BaseLayerTest : LoginFlow() {

    /** Records what the listener hears. */
    class Heard<T : BaseResponse> : SubscribeListener<T> {
        @Volatile var result: Any? = null
        override fun onStart() {}
        override fun onSuccess(resp: T) { result = resp }
        override fun onFailure(throwable: Throwable) { result = throwable }
    }

    private fun <T : BaseResponse> heard(listener: Heard<T>): Any {
        // Returns the first outcome seen. onStart records nothing, so only success or failure ends
        // the wait.
        waitUntil(message = "reply") { listener.result != null }
        return listener.result!!
    }

    // ResponseSubscribeListener: code 1 is a success, any other code a failure with the server's
    // code and message, and 401 also clears the account and posts LoginTokenInvalidEvent.
    @Test
    fun responseCodes() {
        val manager = LoginManager()
        val sent = Heard<SendCodeResponse>()
        manager.sendCode("13800000001", "mobilelogin", sent)
        // A number the server has not seen is reported as newUser.
        assertTrue((heard(sent) as SendCodeResponse).data.newUser)

        val wrong = Heard<LoginResponse>()
        // A wrong code fails with the server's code 0, and the exception carries the server's
        // message.
        manager.mobileLogin("13800000001", "x", "", wrong)
        (heard(wrong) as HttpResponseException).let { assertEquals(0, it.code); assertEquals("验证码不正确", it.message) }

        AccountManager.saveToken("expired")
        var events = 0
        // The subscription counts events and is disposed at the end, so it does not outlive the
        // test.
        val subscription = RxBus.toObservable(LoginTokenInvalidEvent::class.java).subscribe { events++ }
        val invalid = Heard<BaseResponse>()
        manager.bindInvite("expired", "100001", invalid)
        assertEquals(401, (heard(invalid) as HttpResponseException).code)
        waitUntil(message = "event") { events == 1 }
        // The 401 also emptied the saved token.
        assertEquals("", AccountManager.token)
        subscription.dispose()
    }

    // BaseManager.uploadPicture: code 1 (stored) and 10001 (already stored) are both a success that
    // carries the server's address and the local path.
    @Test
    fun uploadPictureCodes() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.filesDir, "avatar.png")
        // An 8×8 PNG gives the upload a real file to send.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val first = Heard<UploadResponse>()
        LoginManager().uploadPicture(file.path, first)
        val stored = heard(first) as UploadResponse
        assertEquals(1, stored.code)
        // filePath echoes the local path passed in, while url comes from the server.
        assertEquals(file.path, stored.data!!.filePath)
        assertTrue(stored.data!!.url.startsWith("/files/"))

        val again = Heard<UploadResponse>()
        LoginManager().uploadPicture(file.path, again)
        val known = heard(again) as UploadResponse
        // Sending the same file again gives 10001 with the first upload's url, and the listener
        // still receives it as a success.
        assertEquals(10001, known.code)
        assertEquals(stored.data!!.url, known.data!!.url)
    }
}
