/*
 * Checks FirstActivity's login web view. Without a URL_KEY extra it loads user_init.php for the
 * pid; with one, it loads that url. Links open LoginWebViewActivity unless they point to
 * user_init.php itself, which loads in place. The login button opens user_agree with
 * social_type=phone. The loginSocial bridge call shows the social area only for JOIN_TYPE "1". The
 * back key goes to the latest history entry for a different page and closes the screen when there
 * is none.
 */
package co.kr.tordeno.billyangel

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstActivityTest {
    @get:Rule val servers = StubServers()
    private val page = "https://app.example/webui/"

    /**
     * With no url, URL_KEY is put as null.
     */
    private fun first(url: String? = null) =
        Robolectric.buildActivity(FirstActivity::class.java, Intent().putExtra(FirstActivity.URL_KEY, url)).setup().get()

    @Test
    fun loadsUserInitPageAndOpensLoginPageForLinksAndLoginButton() {
        val first = first()
        val web = first.binding.loginWebView
        assertEquals(page + "user_init.php?pid=K0170000", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, first.binding.socialArea.visibility)
        // Both a page on the same site and a link to another host open LoginWebViewActivity with
        // the link unchanged.
        for (link in listOf(page + "notice.php?pid=K0170000", "https://other.example/terms")) {
            web.webViewClient.shouldOverrideUrlLoading(web, link)
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(first).nextStartedActivity
            assertEquals(LoginWebViewActivity::class.java.name, next.component!!.className)
            assertEquals(link, next.getStringExtra(LoginWebViewActivity.URL_KEY))
        }
        // The same page with an extra step loads in place and starts no screen.
        web.webViewClient.shouldOverrideUrlLoading(web, page + "user_init.php?pid=K0170000&step=2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(page + "user_init.php?pid=K0170000&step=2", shadowOf(web).lastLoadedUrl)
        assertNull(shadowOf(first).nextStartedActivity)
        first.clickLogin(null)
        val login = shadowOf(first).nextStartedActivity
        assertEquals(LoginWebViewActivity::class.java.name, login.component!!.className)
        assertEquals(page + "user_agree.php?pid=K0170000&social_type=phone", login.getStringExtra(LoginWebViewActivity.URL_KEY))
    }

    @Test
    fun loginSocialShowsSocialAreaOnlyForJoinTypeOne() {
        val first = first(page + "intro.php")
        assertEquals(page + "intro.php", shadowOf(first.binding.loginWebView).lastLoadedUrl)
        // JOIN_TYPE "0" hides the area and "1" shows it, each read when loginSocial runs.
        for ((joinType, shown) in listOf("0" to View.GONE, "1" to View.VISIBLE)) {
            PreferencesUtil.setItem(first, PreferencesUtil.JOIN_TYPE, joinType)
            bridge(first.binding.loginWebView, "loginSocial")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(shown, first.binding.socialArea.visibility)
        }
    }

    @Test
    fun backStepsOverSamePageHistoryThenCloses() {
        val first = first(page + "intro.php")
        val web = first.binding.loginWebView
        for (p in listOf("intro.php", "user_init.php?pid=K0170000", "user_init.php?pid=K0170000&step=2"))
            shadowOf(web).pushEntryToHistory(page + p)
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        // From step2, back skips the earlier user_init.php entry and lands on intro.php.
        first.dispatchKeyEvent(back)
        assertEquals(page + "intro.php", web.url)
        // intro.php is the first entry, so the next back closes the screen.
        first.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        first.dispatchKeyEvent(back)
        assertEquals(true, first.isFinishing)
        val steppedBack = first(page + "user_init.php?pid=K0170000")
        for (p in listOf("user_init.php?pid=K0170000", "user_init.php?pid=K0170000&step=2", "notice.php"))
            shadowOf(steppedBack.binding.loginWebView).pushEntryToHistory(page + p)
        // goBack moves to step2 first. Only user_init.php entries lie before it, so back closes
        // the screen.
        steppedBack.binding.loginWebView.goBack()
        steppedBack.dispatchKeyEvent(back)
        assertEquals(true, steppedBack.isFinishing)
    }
}
