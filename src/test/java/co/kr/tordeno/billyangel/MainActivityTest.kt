/*
 * Checks MainActivity's start-up loads, its two side drawers, back-key handling and the update and
 * permission prompts. Pages signal the activity through bridge calls, and the tests wait for the
 * visibility changes they cause with idleUntil. Screens opened from drawer picks are read with
 * nextScreen and compared as class or action, URL and request code. The last test stores
 * ANDROID_VERSION before startMain, because the prompt decision is made while the screen starts.
 */
package co.kr.tordeno.billyangel

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val servers = StubServers()

    @Test
    fun loadsPagesForStoredUidAndDrawersOpenCloseAndRoute() {
        val main = startMain()
        val b = main.binding
        // For the stored UID 42 the main page carries pid, uid and the version ver; the side menu
        // and alert pages carry only pid and uid.
        assertEquals(APP + "main.php?pid=K0170000&uid=42&ver=1.0.0", shadowOf(b.mainWebView).lastLoadedUrl)
        assertEquals(APP + "side_menu.php?pid=K0170000&uid=42", shadowOf(b.sideMenuWebView).lastLoadedUrl)
        assertEquals(APP + "side_alert.php?pid=K0170000&uid=42", shadowOf(b.sideAlertWebView).lastLoadedUrl)
        // The showSideMenu argument picks the drawer: left opens the menu and alert opens the
        // alert panel.
        bridge(b.mainWebView, "showSideMenu", "left")
        assertTrue(idleUntil { b.sideMenuLayout.visibility == View.VISIBLE })
        bridge(b.sideMenuWebView, "closeSideMenu", "")
        assertTrue(idleUntil { b.sideMenuLayout.visibility == View.GONE })
        bridge(b.mainWebView, "showSideMenu", "alert")
        assertTrue(idleUntil { b.sideAlertLayout.visibility == View.VISIBLE })
        // clickSideMenu from a drawer routes a URL the same way a page link is routed: a list
        // page, an order screen or the browser.
        bridge(b.sideAlertWebView, "clickSideMenu", APP + "coupon_book.php?pid=K0170000")
        assertEquals(Triple(MainActivity::class.java.name, APP + "coupon_book.php?pid=K0170000", MainActivity.EXTERNAL), nextScreen(main))
        bridge(b.sideAlertWebView, "clickSideMenu", APP + "order_menu.php?shop=7")
        assertEquals(Triple(OrderMainActivity::class.java.name, APP + "order_menu.php?shop=7", MainActivity.ORDER_MAIN), nextScreen(main))
        bridge(b.sideAlertWebView, "clickSideMenu", "https://news.example/today")
        assertEquals(Triple(Intent.ACTION_VIEW, "https://news.example/today", -1), nextScreen(main))
    }

    @Test
    fun sideMenuPicksBecomeAppUrlsAndRouteByPage() {
        val main = startMain()
        val b = main.binding
        // Opens the left drawer, makes a pick and waits for it to close, so each pick starts with
        // the drawer shut.
        fun pick(value: String) {
            bridge(b.mainWebView, "showSideMenu", "left")
            idleUntil { b.sideMenuLayout.visibility == View.VISIBLE }
            bridge(b.sideMenuWebView, "clickSideMenu", value)
            idleUntil { b.sideMenuLayout.visibility == View.GONE }
        }
        // A ./ relative pick is resolved to a full APP URL before routing.
        pick("./notice.php?pid=K0170000")
        assertEquals(Triple(MainActivity::class.java.name, APP + "notice.php?pid=K0170000", MainActivity.EXTERNAL), nextScreen(main))
        pick("./order_history.php?uid=42")
        assertEquals(Triple(OrderMainActivity::class.java.name, APP + "order_history.php?uid=42", MainActivity.ORDER_MAIN), nextScreen(main))
        pick("https://news.example/today")
        assertEquals(Triple(Intent.ACTION_VIEW, "https://news.example/today", -1), nextScreen(main))
        // A bare page name is resolved too, and main.php loads in place, so no screen is left
        // queued.
        pick("main.php?pid=K0170000&tab=2")
        assertEquals(APP + "main.php?pid=K0170000&tab=2", shadowOf(b.mainWebView).lastLoadedUrl)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun backClosesDrawerThenAsksToQuitOnMainPageElseCloses() {
        val main = startMain()
        fun back(a: MainActivity) {
            // Sends a full key press, down then up.
            a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        bridge(main.binding.mainWebView, "showSideMenu", "left")
        idleUntil { main.binding.sideMenuLayout.visibility == View.VISIBLE }
        // Back with a drawer open only closes the drawer; no quit dialog appears.
        back(main)
        assertTrue(idleUntil { main.binding.sideMenuLayout.visibility == View.GONE })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // On the main page back shows a quit dialog and does not finish; only its positive button
        // finishes the screen.
        back(main)
        val quit = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(quit.isShowing && !main.isFinishing)
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { main.isFinishing })
        val page = startMain(APP + "notice.php?pid=K0170000")
        // On any other page back finishes straight away.
        back(page)
        assertTrue(page.isFinishing)
    }

    @Test
    fun updatePromptOnlyForNewerStoredVersionAndNotificationPermissionAskedOnce() {
        val app = RuntimeEnvironment.getApplication()
        PreferencesUtil.setItem(app, "ANDROID_VERSION", "1.1.2")
        val first = startMain()
        // The limit of 500 gives a late dialog time to appear; the result of the wait is ignored
        // and the null check follows.
        idleUntil(500) { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // This first start asks for POST_NOTIFICATIONS alone.
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), shadowOf(first).lastRequestedPermission.requestedPermissions.toList())
        PreferencesUtil.setItem(app, "ANDROID_VERSION", "1.10.0")
        val second = startMain()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // The second start shows the update dialog and makes no permission request.
        assertNull(shadowOf(second).lastRequestedPermission)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button opens the store listing for the app's own package.
        assertEquals(Triple(Intent.ACTION_VIEW, "market://details?id=co.kr.tordeno.billyangel", -1), nextScreen(second))
    }
}
