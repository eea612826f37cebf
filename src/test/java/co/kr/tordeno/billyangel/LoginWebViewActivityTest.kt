/*
 * Checks LoginWebViewActivity by calling its WebView and chrome clients directly and by making
 * page bridge calls. Each screen is started by login with an optional URL extra. The tests cover
 * the uid: scheme, which stores the UID, registers it with both stub servers and restarts
 * MainActivity. They also check that only app pages load and that JavaScript alert, confirm and
 * prompt become dialogs whose buttons settle the JsResult.
 */
package co.kr.tordeno.billyangel

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.webkit.JsPromptResult
import android.webkit.JsResult
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoginWebViewActivityTest {
    @get:Rule val servers = StubServers()
    private val agree = "https://app.example/webui/user_agree.php?pid=K0170000&social_type=phone"

    private fun login(url: String?) =
        Robolectric.buildActivity(LoginWebViewActivity::class.java, Intent().putExtra(LoginWebViewActivity.URL_KEY, url)).setup().get()

    @Test
    fun uidLinkStoresUidRegistersTokenAndOpensMainAsNewTask() {
        val login = login(agree)
        val web = login.binding.loginWebView
        assertEquals(agree, shadowOf(web).lastLoadedUrl)
        // The UID is stored at once, while the registrations with the two servers complete later
        // and are polled.
        web.webViewClient.shouldOverrideUrlLoading(web, "uid:1234")
        assertEquals("1234", PreferencesUtil.getUID(login))
        assertTrue(idleUntil { servers.app.registrations.isNotEmpty() })
        assertEquals("1234", servers.push.registrations.single().getString("uid"))
        // The app server registration holds exactly the pid and uid pair, with nothing else.
        assertEquals(mapOf("pid" to "K0170000", "uid" to "1234"), servers.app.registrations.single())
        val main = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        // An empty uid: replaces "1234" with an empty string.
        web.webViewClient.shouldOverrideUrlLoading(web, "uid:")
        assertEquals("", PreferencesUtil.getUID(login))
    }

    @Test
    fun loadsOnlyAppPagesAndClosesOnUserInitOrCloseView() {
        // A start URL on another host is replaced by the app's login page with the pid.
        val login = login("https://other.example/login")
        val web = login.binding.loginWebView
        assertEquals("https://app.example/webui/user_login.php?pid=K0170000", shadowOf(web).lastLoadedUrl)
        web.webViewClient.shouldOverrideUrlLoading(web, agree)
        web.webViewClient.shouldOverrideUrlLoading(web, "https://other.example/page")
        // The client loads the app link itself and refuses the other host, so the agree page stays
        // the last URL loaded.
        assertEquals(agree, shadowOf(web).lastLoadedUrl)
        assertFalse(login.isFinishing)
        web.webViewClient.shouldOverrideUrlLoading(web, "https://app.example/webui/user_init.php?pid=K0170000")
        // Finishing after user_init.php happens in posted work, so the main looper is drained
        // before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(login.isFinishing)
        val other = login(null)
        // With a null URL the screen still starts, and the closeView bridge call finishes it.
        bridge(other.binding.loginWebView, "closeView", "")
        assertTrue(other.isFinishing)
    }

    @Test
    fun pageAlertConfirmAndPromptShownAsDialogs() {
        val web = login(agree).binding.loginWebView
        val chrome = shadowOf(web).webChromeClient!!
        // Clicks the given button on the newest dialog, drains the main looper so click handlers
        // run, and returns the dialog's message.
        fun answer(button: Int): String {
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(dialog).message.toString()
        }
        val alert = JsResult {}
        chrome.onJsAlert(web, agree, "Saved", alert)
        assertEquals("Saved", answer(DialogInterface.BUTTON_POSITIVE))
        // OK on an alert confirms the result.
        assertTrue(alert.result)
        val confirm = JsResult {}
        chrome.onJsConfirm(web, agree, "Leave?", confirm)
        assertEquals("Leave?", answer(DialogInterface.BUTTON_NEGATIVE))
        // The negative button on a confirm cancels it.
        assertTrue(shadowOf(confirm).wasCancelled())
        val prompt = JsPromptResult {}
        chrome.onJsPrompt(web, agree, "Name?", "Kim", prompt)
        assertEquals("Name?", answer(DialogInterface.BUTTON_POSITIVE))
        // Nothing was typed, so the positive button returns the prompt's default value.
        assertEquals("Kim", prompt.stringResult)
    }
}
