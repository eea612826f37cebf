/*
 * Checks two payment paths started from pages. The "payment" bridge call takes a pipe-separated
 * order and launches a card app with an encrypted request URL, or offers a market search when that
 * app is not installed. "runPayActivity" opens PayWebViewActivity, whose result is replayed to
 * MainActivity, OrderMainActivity or ExternalWebViewActivity. appCardRequest rebuilds the expected
 * request URL independently, and receiveResult feeds each result back so the opener's last loaded
 * URL can be checked.
 */
package co.kr.tordeno.billyangel

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.WebView
import co.kr.tordeno.billyangel.util.PayUtil
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @get:Rule val servers = StubServers()
    private val page = "https://app.example/webui/order_cart.php?id=1"

    private fun orderScreen(): Pair<OrderMainActivity, WebView> {
        // The order screen starts on the cart page, which a failed payment reloads.
        val intent = Intent().also { OrderMainActivity.setIntent(it, page) }
        val screen = Robolectric.buildActivity(OrderMainActivity::class.java, intent).setup().get()
        return screen to screen.requireViewById(R.id.orderWebView)
    }

    /** The app-card request for [order] as NICE expects it, the ids carrying the hhmmss time [time]. */
    private fun appCardRequest(order: String, time: String): String {
        // For "ORD100|P001|partnerA|M55|V3|12000", id is ORD100, cd P001, partner partnerA and
        // merchant M55. Destructuring only covers four fields, hence the second split.
        val (id, cd, partner, merchant) = order.split("|")
        // Fields 4 and 5 give van V3 and price 12000.
        val (van, price) = order.split("|").drop(4)
        // AES in ECB mode with PKCS5 padding; one cipher is reused for each field, since each
        // doFinal starts a fresh message.
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("YOUR_CIPHER_KEY_".toByteArray(), "AES"))
        // Each field gets the time appended, then is encrypted, Base64 encoded and URL encoded, so
        // '+', '/' and '=' survive in the query.
        fun enc(s: String) = URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal((s + time).toByteArray())), "UTF-8")
        // h is the lowercase hex SHA-256 of partner code followed by partner id; no time goes in,
        // so it is the same on every call.
        val hash = MessageDigest.getInstance("SHA-256").digest((cd + partner).toByteArray()).joinToString("") { "%02x".format(it) }
        // Only partner id, merchant code and van are encrypted; partner code, price and order id
        // go in the clear.
        return "niceappcard://payment?partner_cd=$cd&partner_id=${enc(partner)}&merchant_cd=${enc(merchant)}" +
            "&van_id=${enc(van)}&pay_order=A&partner_rgb=000000&payPrice=$price&id_cd=$id&h=$hash"
    }

    @Test
    fun appCardPaysOrderAndSuccessReachesPage() {
        val (screen, view) = orderScreen()
        // Registering the card app's package makes it count as installed, which selects the launch
        // path over the install prompt.
        shadowOf(screen.packageManager).installPackage(PackageInfo().apply { packageName = "com.nice.appcard" })
        val shadow = shadowOf(screen)
        lateinit var request: Intent
        for (order in listOf("ORD100|P001|partnerA|M55|V3|12000", "ORD200|KIS9|shop_7|MC0001|VAN77|500")) {
            // hhmmss uses a 12-hour clock. The request is built during the bridge call, so its
            // time matches the time read before or after, and both are accepted in case the second
            // changes.
            val now = { SimpleDateFormat("hhmmss").format(Date()) }
            val before = now()
            bridge(view, "payment", order)
            val after = now()
            val started = shadow.nextStartedActivityForResult
            assertEquals(PayUtil.ORDER, started.requestCode)
            assertEquals(Intent.ACTION_VIEW, started.intent.action)
            assertTrue(started.intent.dataString, started.intent.dataString in setOf(appCardRequest(order, before), appCardRequest(order, after)))
            // The last request, for ORD200, is kept, so the success check names ORD200.
            request = started.intent
        }
        val result = { msg: String -> Intent().putExtra("resultMsg", msg).putExtra("OTC", "OTC42") }
        // A failed payment reloads the order page instead of calling the page script.
        shadow.receiveResult(request, Activity.RESULT_OK, result("fail"))
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        shadow.receiveResult(request, Activity.RESULT_OK, result("success"))
        // Success calls order_payment with the last order id and the OTC extra.
        assertEquals("javascript:order_payment('ORD200', 'OTC42')", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun withoutAppCardPromptsInstallFromMarket() {
        val (screen, view) = orderScreen()
        bridge(view, "payment", "ORD100|P001|partnerA|M55|V3|12000")
        // Without the card app nothing starts for result; a dialog appears, and its positive
        // button searches the market by package name.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val market = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://search?q=pname:com.nice.appcard", market.dataString)
    }

    @Test
    fun payPageResultReachesEachOpenerAndClosingCallsNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val external = Robolectric.buildActivity(ExternalWebViewActivity::class.java,
            Intent().also { ExternalWebViewActivity.setIntent(it, page, null, true) }).setup().get()
        // The same pay flow runs against three openers, each paired with its own WebView.
        val openers = listOf(main to main.requireViewById<WebView>(R.id.mainWebView), orderScreen(),
            external to external.requireViewById<WebView>(R.id.externalWebView))
        for ((opener, view) in openers) {
            // The opener's class name in the query makes each pay URL distinct.
            val payUrl = "https://app.example/webui/pay.php?order=${opener.javaClass.simpleName}"
            bridge(view, "runPayActivity", payUrl)
            val started = shadowOf(opener).nextStartedActivityForResult
            assertEquals(Constant.PAY, started.requestCode)
            // Saved so the check can show that closing the pay screen loads nothing new in the
            // opener.
            val shown = shadowOf(view).lastLoadedUrl
            val closed = Robolectric.buildActivity(PayWebViewActivity::class.java, started.intent).setup().get()
            // The closed screen's result code and intent are passed back as they are, and the
            // opener's page must stay the same.
            closed.clickBack(null)
            shadowOf(opener).receiveResult(started.intent, shadowOf(closed).resultCode, shadowOf(closed).resultIntent)
            assertEquals(shown, shadowOf(view).lastLoadedUrl)
            // A second pay screen from the same intent loads the pay URL, and goUrl finishes it
            // with the code in its result.
            val pay = Robolectric.buildActivity(PayWebViewActivity::class.java, started.intent).setup().get()
            val payView = pay.requireViewById<WebView>(R.id.payWebView)
            assertEquals(payUrl, shadowOf(payView).lastLoadedUrl)
            bridge(payView, "goUrl", "PAID0000")
            assertTrue(pay.isFinishing)
            shadowOf(opener).receiveResult(started.intent, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
            // The opener then runs pay_result with that code; the class name as message tells
            // which opener failed.
            assertEquals(opener.javaClass.simpleName, "javascript:pay_result('PAID0000')", shadowOf(view).lastLoadedUrl)
        }
    }
}
