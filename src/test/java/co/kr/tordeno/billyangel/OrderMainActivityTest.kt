/*
 * Checks OrderMainActivity: which page it loads, which child screen and request code each link
 * gets, how the back key behaves, and how child results are handled. open builds the screen with
 * an optional URL set through setIntent. click sends a link through the WebView client and drains
 * the main looper. Child results are replayed with receiveResult on the same intent that was
 * started, and the outcome shows up as the WebView's last loaded URL, its reload count or the
 * screen's own result.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderMainActivityTest {
    @get:Rule val servers = StubServers()
    private val web = "https://app.example/webui/"
    /**
     * This is the page loaded when no URL is given, and also the URL handed up to the opener; its
     * uid comes from storeUid.
     */
    private val mainPage = "${web}main.php?pid=YOUR_PID&uid=42&ver=1.0.0"

    /**
     * Runs before each test, so mainPage's uid=42 matches the stored UID.
     */
    @Before fun storeUid() = PreferencesUtil.setUID(RuntimeEnvironment.getApplication(), "42")

    private fun open(url: String?): Pair<OrderMainActivity, WebView> {
        // setIntent is called only for a non-null URL, so open(null) passes an intent without a
        // URL.
        val intent = Intent().also { if (url != null) OrderMainActivity.setIntent(it, url) }
        val screen = Robolectric.buildActivity(OrderMainActivity::class.java, intent).setup().get()
        return screen to screen.requireViewById(R.id.orderWebView)
    }

    private fun click(view: WebView, url: String) {
        view.webViewClient.shouldOverrideUrlLoading(view, url)
        // Draining the main looper lets any posted start run before the test reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadsOrderOrMainPageAndOpensChildScreensForLinks() {
        assertEquals(mainPage, shadowOf(open(null).second).lastLoadedUrl)
        val (screen, view) = open("${web}order_menu.php?store=7")
        assertEquals("${web}order_menu.php?store=7", shadowOf(view).lastLoadedUrl)
        // Each row is link, expected child class and request code. The code does not follow the
        // class: the item-info modal uses SELECT_BRANCH with ExternalWebViewActivity, and
        // order_detail uses EXTERNAL with OrderMainActivity.
        val links = listOf(
            Triple("${web}store_select.php?a=1", MainActivity::class.java, OrderMainActivity.SELECT_BRANCH),
            Triple("${web}ppcard_charge.php", ExternalWebViewActivity::class.java, OrderMainActivity.EXTERNAL),
            Triple("${web}modal_item_info.php?item=3", ExternalWebViewActivity::class.java, OrderMainActivity.SELECT_BRANCH),
            Triple("${web}order_detail.php?no=5", OrderMainActivity::class.java, OrderMainActivity.EXTERNAL))
        for ((link, child, code) in links) {
            click(view, link)
            val started = shadowOf(screen).nextStartedActivityForResult
            // The link is the assertion message, so a failure names its row.
            assertEquals(link, child.name, started.intent.component!!.className)
            assertEquals(link, code, started.requestCode)
            // ExternalWebViewActivity reads its own URL_KEY; MainActivity and OrderMainActivity
            // children both carry MainActivity.URL_KEY.
            val key = if (child == ExternalWebViewActivity::class.java) ExternalWebViewActivity.URL_KEY else MainActivity.URL_KEY
            assertEquals(link, started.intent.getStringExtra(key))
        }
    }

    @Test
    fun backUpdatesCartOrHandsMainPageUpFromResult() {
        // Only ACTION_UP is dispatched, and that alone triggers the back handling.
        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        val (cart, cartView) = open("${web}order_cart.php?id=1")
        cart.dispatchKeyEvent(back)
        shadowOf(Looper.getMainLooper()).idle()
        // On the cart page back runs the page's update_cart_qty script and leaves the screen open.
        assertEquals("javascript:update_cart_qty()", shadowOf(cartView).lastLoadedUrl)
        assertFalse(cart.isFinishing)

        val (result, _) = open("${web}order_result.php?no=9")
        result.dispatchKeyEvent(back)
        assertTrue(idleUntil { result.isFinishing })
        // On order_result.php back finishes with result code 3 and passes mainPage up in KEY_URL.
        assertEquals(3, shadowOf(result).resultCode)
        assertEquals(mainPage, shadowOf(result).resultIntent.getStringExtra(OrderMainActivity.KEY_URL))
    }

    @Test
    fun actsOnChildResults() {
        val (screen, view) = open("${web}order_detail.php?no=5")
        val shadow = shadowOf(screen)
        // Clicks a link and returns the intent started for result, so receiveResult can answer
        // that same request.
        fun child(link: String): Intent { click(view, link); return shadow.nextStartedActivityForResult.intent }
        fun url(u: String) = Intent().putExtra(OrderMainActivity.KEY_URL, u)

        shadow.receiveResult(child("${web}store_select.php"), 3, url("${web}order_menu.php?store=2"))
        // Code 3 with a URL from store selection loads that URL here.
        assertEquals("${web}order_menu.php?store=2", shadowOf(view).lastLoadedUrl)
        shadow.receiveResult(child("${web}ppcard_charge.php"), Activity.RESULT_OK, url("${web}order_menu.php?store=3"))
        // RESULT_OK with a URL from the charge screen also loads the URL.
        assertEquals("${web}order_menu.php?store=3", shadowOf(view).lastLoadedUrl)
        val reloads = shadowOf(view).reloadInvocations
        shadow.receiveResult(child("${web}ppcard_charge.php"), Activity.RESULT_OK, null)
        // RESULT_OK without data reloads the current page instead; the count goes up once per
        // result, for either request code.
        assertEquals(reloads + 1, shadowOf(view).reloadInvocations)
        shadow.receiveResult(child("${web}store_select.php"), Activity.RESULT_OK, null)
        assertEquals(reloads + 2, shadowOf(view).reloadInvocations)

        // Code 3 from the charge screen finishes this screen, passing code 3 and the URL up to its
        // opener.
        shadow.receiveResult(child("${web}ppcard_charge.php"), 3, url("${web}order_history.php?pid=1"))
        assertTrue(idleUntil { screen.isFinishing })
        assertEquals(3, shadow.resultCode)
        assertEquals("${web}order_history.php?pid=1", shadow.resultIntent.getStringExtra(OrderMainActivity.KEY_URL))
    }

    @Test
    fun pageErrorShowsOfflineLayout() {
        val (screen, view) = open("${web}order_menu.php")
        // The four-argument error callback shows the offline layout here without any connectivity
        // being faked.
        view.webViewClient.onReceivedError(view, -2, "offline", "${web}order_menu.php")
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.notOnlineLayout).visibility)
    }
}
