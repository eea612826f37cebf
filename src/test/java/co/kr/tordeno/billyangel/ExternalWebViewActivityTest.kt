/*
 * Drives ExternalWebViewActivity as it is opened from MainActivity's pages and checks what each
 * close path hands back. pushed follows a link in a web view and builds the new screen from the
 * intent its opener started. handBack sends bridge calls, waits until the page finishes and passes
 * its result code and data to the opener. ppcard pages show the top bar. The order cart opens with
 * the bar hidden and keeps its later pages in place. The opener reloads or opens pages according
 * to the result, which the test reads from reload counts, last loaded urls and the next started
 * screen.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.view.View
import android.webkit.WebView
import co.kr.tordeno.billyangel.Webview.WaldWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private val ExternalWebViewActivity.web get() = findViewById<WaldWebView>(R.id.externalWebView)!!
private val ExternalWebViewActivity.topBar get() = findViewById<View>(R.id.topView)!!.visibility
/**
 * Hands url to the view's client the way a link navigation would, without loading it first.
 */
private fun WebView.go(url: String) = webViewClient.shouldOverrideUrlLoading(this, url)

@RunWith(RobolectricTestRunner::class)
class ExternalWebViewActivityTest {
    @get:Rule val servers = StubServers()

    /** Opens the pushed page for [url] as the screen of [web] asks for it through its page link. */
    private fun pushed(web: WebView, url: String): ExternalWebViewActivity {
        val opener = web.context as Activity
        web.go(url)
        // The link may be handled after a posted step, so the test waits until the opener has
        // started something.
        idleUntil { shadowOf(opener).peekNextStartedActivity() != null }
        val intent = shadowOf(opener).nextStartedActivity
        return Robolectric.buildActivity(ExternalWebViewActivity::class.java, intent).setup().get()
    }

    /** Closes [page] by [bridgeCalls] and hands its result back to [opener], as the system would. */
    private fun handBack(page: ExternalWebViewActivity, opener: Activity, vararg bridgeCalls: Pair<String, String>) {
        bridgeCalls.forEach { bridge(page.web, it.first, it.second) }
        idleUntil { page.isFinishing }
        // page.intent is the intent the opener started, which lets receiveResult match it to the
        // opener's pending request.
        shadowOf(opener).receiveResult(page.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    @Test
    fun ppcardPageShowsTitleAndHandsGoUrlBackToMainWhichOpensIt() {
        val main = startMain()
        val card = pushed(main.binding.mainWebView, APP + "ppcard.php?card=1")
        assertEquals(View.VISIBLE, card.topBar)
        assertEquals(APP + "ppcard.php?card=1", shadowOf(card.web).lastLoadedUrl)
        // A relative goUrl path is handed back as is.
        handBack(card, main, "goUrl" to "coupon_book.php?pid=K0170000")
        // Result code 3 makes main open MainActivity with the path prefixed by APP and the
        // EXTERNAL code.
        assertEquals(3, shadowOf(card).resultCode)
        assertEquals(Triple(MainActivity::class.java.name, APP + "coupon_book.php?pid=K0170000", MainActivity.EXTERNAL), nextScreen(main))
    }

    @Test
    fun loadErrorOnPushedPageLeavesItOpen() {
        val card = pushed(startMain().binding.mainWebView, APP + "ppcard.php?card=1")
        // Even after a load error, the pushed page stays open.
        card.web.webViewClient.onReceivedError(card.web, -2, "net::ERR_INTERNET_DISCONNECTED", APP + "ppcard.php?card=1")
        assertFalse(card.isFinishing)
    }

    @Test
    fun modalKeepsItsPagesAndRefreshCloseOrderResultsReachMain() {
        val main = startMain()
        val b = main.binding
        val cart = pushed(b.mainWebView, "https://app.example/order_cart.php")
        // The order cart opens without the top bar.
        assertEquals(View.GONE, cart.topBar)
        // Later cart pages load in this same web view instead of pushing new screens.
        for (page in listOf("https://app.example/order_cart.php?step=2", "https://app.example/order_result.php?o=1")) {
            cart.web.go(page)
            assertEquals(page, shadowOf(cart.web).lastLoadedUrl)
        }
        // Calling refreshPage before closeView gives RESULT_OK, and each of main's three web views
        // reloads once.
        handBack(cart, main, "refreshPage" to "", "closeView" to "")
        assertEquals(Activity.RESULT_OK, shadowOf(cart).resultCode)
        assertEquals(listOf(1, 1, 1), listOf(b.mainWebView, b.sideAlertWebView, b.sideMenuWebView).map { shadowOf(it).reloadInvocations })
        // closeView alone causes no reload, so the count stays at 1.
        handBack(pushed(b.mainWebView, APP + "ppcard.php?card=2"), main, "closeView" to "")
        assertEquals(1, shadowOf(b.mainWebView).reloadInvocations)
        // goUrl to main.php reloads the main and side alert views, bringing each to 2.
        handBack(pushed(b.mainWebView, APP + "ppcard.php?card=3"), main, "goUrl" to APP + "main.php?pid=K0170000")
        assertEquals(listOf(2, 2), listOf(b.mainWebView, b.sideAlertWebView).map { shadowOf(it).reloadInvocations })
        // goUrl to order_menu.php opens OrderMainActivity with the ORDER_MAIN code.
        handBack(pushed(b.mainWebView, APP + "ppcard.php?card=4"), main, "goUrl" to APP + "order_menu.php?shop=7")
        assertEquals(Triple(OrderMainActivity::class.java.name, APP + "order_menu.php?shop=7", MainActivity.ORDER_MAIN), nextScreen(main))
        val card = pushed(b.mainWebView, APP + "ppcard.php?card=5")
        // Following an order_main.php link makes the card finish by itself, and main then loads
        // that url.
        card.web.go(APP + "order_main.php?shop=7")
        handBack(card, main)
        assertEquals(APP + "order_main.php?shop=7", shadowOf(b.mainWebView).lastLoadedUrl)
        val outer = pushed(b.mainWebView, APP + "ppcard.php?card=6")
        // Closing a page that was pushed from another pushed page returns only to that outer page,
        // which stays open.
        handBack(pushed(outer.web, APP + "notice_view.php?id=3"), outer, "closeView" to "")
        assertFalse(outer.isFinishing)
        // order_store_list.php opens a screen for a result. RESULT_OK with no data reloads main a
        // third time.
        b.mainWebView.go(APP + "order_store_list.php")
        idleUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(3, shadowOf(b.mainWebView).reloadInvocations)
    }
}
