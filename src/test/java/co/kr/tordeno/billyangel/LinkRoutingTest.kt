/*
 * Checks how MainActivity routes each kind of link: some pages load in place, some start a child
 * screen, and others go to the system. Each test opens the screen with startMain and feeds URLs
 * through link. It then reads what started from nextScreen, whose triple is compared as target
 * class or intent action, URL and request code. The uid case waits on registrations recorded by
 * the StubServers rule. The offline test changes the shadow ConnectivityManager's capabilities to
 * show and hide the offline layout.
 */
package co.kr.tordeno.billyangel

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class LinkRoutingTest {
    /**
     * JUnit applies the rule around each test, so its stub servers exist before any screen starts.
     */
    @get:Rule val servers = StubServers()

    @Test
    fun appPagesLoadInPlaceOrOpenScreensAndOutsideSitesOpenBrowser() {
        val main = startMain()
        // main.php with extra query parameters is expected to stay in the main WebView: link's
        // result equals the URL passed in.
        assertEquals(APP + "main.php?pid=K0170000&tab=2", link(main, APP + "main.php?pid=K0170000&tab=2"))
        link(main, APP + "order_menu.php?shop=7")
        // order_menu.php starts OrderMainActivity for result with code ORDER_MAIN and the URL
        // unchanged.
        assertEquals(Triple(OrderMainActivity::class.java.name, APP + "order_menu.php?shop=7", MainActivity.ORDER_MAIN), nextScreen(main))
        link(main, APP + "order_store_list.php")
        // The store list also opens OrderMainActivity, but with code SELECT_BRANCH, so only the
        // request code tells the two apart.
        assertEquals(Triple(OrderMainActivity::class.java.name, APP + "order_store_list.php", MainActivity.SELECT_BRANCH), nextScreen(main))
        link(main, "https://app.example/order_cart.php")
        // This cart URL is written out in full rather than built from APP, and it goes to
        // ExternalWebViewActivity with code EXTERNAL.
        assertEquals(Triple(ExternalWebViewActivity::class.java.name, "https://app.example/order_cart.php", MainActivity.EXTERNAL), nextScreen(main))
        link(main, "https://pg.example/back?to=https://app.example/webui/pay_done.php")
        // A URL on another host whose query carries an app page still opens
        // ExternalWebViewActivity; only the target class is checked.
        assertEquals(ExternalWebViewActivity::class.java.name, nextScreen(main).first)
        link(main, APP + "notice.php?pid=K0170000")
        // notice.php does not load in place; it opens a new MainActivity with code EXTERNAL.
        assertEquals(Triple(MainActivity::class.java.name, APP + "notice.php?pid=K0170000", MainActivity.EXTERNAL), nextScreen(main))
        link(main, "https://news.example/today")
        // An outside site leaves the app through ACTION_VIEW; it has no request code, so the
        // expected triple holds -1.
        assertEquals(Triple(Intent.ACTION_VIEW, "https://news.example/today", -1), nextScreen(main))
        assertEquals(APP + "user_logout.php", link(main, APP + "user_logout.php"))
    }

    @Test
    fun listPagesKeepTheirLinksAndSameRootLoadsInPlace() {
        // The screen starts on notice.php, so the current page is a list page, and the same page
        // with other parameters stays in place.
        val notice = startMain(APP + "notice.php?pid=K0170000")
        assertEquals(APP + "notice.php?page=2", link(notice, APP + "notice.php?page=2"))
        // notice_view.php shares the notice prefix but still opens a new MainActivity with code
        // EXTERNAL.
        link(notice, APP + "notice_view.php?id=3")
        assertEquals(Triple(MainActivity::class.java.name, APP + "notice_view.php?id=3", MainActivity.EXTERNAL), nextScreen(notice))
        val coupons = startMain(APP + "coupon_book.php?pid=K0170000")
        assertEquals(APP + "coupon_book.php?tab=used", link(coupons, APP + "coupon_book.php?tab=used"))
    }

    @Test
    fun uidStoresAndRegistersAndSchemesOpenDialerOrMailAndUserInitCloses() {
        val main = startMain()
        // A uid: link stores the text after the colon as the UID. The push registration is polled
        // with idleUntil because it finishes after link returns.
        link(main, "uid:77")
        assertEquals("77", PreferencesUtil.getUID(main))
        assertTrue(idleUntil { servers.push.registrations.any { it.optString("uid") == "77" } })
        val restart = shadowOf(main).nextStartedActivity
        // Flags are compared exactly: MainActivity restarts in a fresh task with NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        // callto: is rewritten to tel:, and both schemes open the dialer with ACTION_DIAL rather
        // than placing a call.
        link(main, "callto:0212345678")
        assertEquals(Triple(Intent.ACTION_DIAL, "tel:0212345678", -1), nextScreen(main))
        link(main, "tel:0101234")
        assertEquals(Triple(Intent.ACTION_DIAL, "tel:0101234", -1), nextScreen(main))
        link(main, "mailto:help@app.example")
        assertEquals(Triple(Intent.ACTION_SENDTO, "mailto:help@app.example", -1), nextScreen(main))
        link(main, APP + "user_init.php?pid=K0170000")
        // Finishing after user_init.php is only seen once queued work runs, hence the poll.
        assertTrue(idleUntil { main.isFinishing })
        // An empty uid: overwrites "77" with an empty string rather than keeping the old UID.
        link(main, "uid:")
        assertEquals("", PreferencesUtil.getUID(main))
    }

    @Test
    fun pageErrorShowsOfflineLayoutAndRefreshReloadsOnlyOnline() {
        val main = startMain()
        val web = main.binding.mainWebView
        // This is a subresource request (isForMainFrame false), so its failure must leave the
        // offline layout hidden.
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(APP + "img/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        web.webViewClient.onReceivedError(web, image, object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals(View.GONE, main.binding.notOnlineLayout.visibility)
        val cm = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The new capabilities lack NET_CAPABILITY_INTERNET, so the active network reports no
        // internet.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The four-argument error callback for a page does show the offline layout.
        web.webViewClient.onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", APP + "main.php")
        assertEquals(View.VISIBLE, main.binding.notOnlineLayout.visibility)
        // Refreshing while still offline keeps the layout visible and calls reload zero times.
        main.clickRefrsh(null)
        assertEquals(View.VISIBLE, main.binding.notOnlineLayout.visibility)
        assertEquals(0, shadowOf(web).reloadInvocations)
        // The capabilities object set above is changed in place. The next refresh then sees
        // internet, hides the layout and reloads exactly once.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        main.clickRefrsh(null)
        assertEquals(View.GONE, main.binding.notOnlineLayout.visibility)
        assertEquals(1, shadowOf(web).reloadInvocations)
    }
}
