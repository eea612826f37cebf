/*
 * Checks, under Robolectric, how CertWebViewActivity reports back to its caller. open builds the
 * activity with cert under URL_KEY and returns it together with its externalWebView. A "uid:" link
 * closes it with RESULT_OK and puts the text after the colon in get_uid. When the page closes its
 * window, or logs the warning that a script may not close it, the activity finishes with
 * RESULT_CANCELED. Releasing the back key finishes it as well.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.webkit.ConsoleMessage
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CertWebViewActivityTest {
    private val cert = "https://cert.example/start?pid=K0170000"

    private fun open(): Pair<CertWebViewActivity, WebView> {
        val activity = Robolectric.buildActivity(CertWebViewActivity::class.java,
            Intent().putExtra(CertWebViewActivity.URL_KEY, cert)).setup().get()
        return activity to activity.findViewById<WebView>(R.id.externalWebView)!!
    }

    @Test
    fun uidLinkReturnsUidWithResultOk() {
        val (activity, web) = open()
        assertEquals(cert, shadowOf(web).lastLoadedUrl)
        web.webViewClient.shouldOverrideUrlLoading(web, "uid:5678")
        // Idles the main looper so that any work the link posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("5678", shadowOf(activity).resultIntent.getStringExtra("get_uid"))
        // In a second activity, "uid:" with nothing after the colon gives an empty get_uid, not
        // null.
        val (empty, web2) = open()
        web2.webViewClient.shouldOverrideUrlLoading(web2, "uid:")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", shadowOf(empty).resultIntent.getStringExtra("get_uid"))
    }

    @Test
    fun pageClosingReturnsCancelledAndBackEndsTask() {
        val (closed, web) = open()
        shadowOf(web).webChromeClient!!.onCloseWindow(web)
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
        val (refused, web2) = open()
        // This is the text a browser logs when a script calls window.close on a window that script
        // did not open.
        val message = "Scripts may close only the windows that were opened by it."
        shadowOf(web2).webChromeClient!!.onConsoleMessage(ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.WARNING))
        assertTrue(refused.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)
        val (back, _) = open()
        back.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(back.isFinishing)
    }
}
