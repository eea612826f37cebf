/*
 * Checks the shake-to-open stamp card. Accelerometer readings are fed to MainActivity through
 * Robolectric's sensor shadow, then the test checks the vibration, the BarcodeWebViewActivity that
 * is started, and that screen's page URL, width and brightness. It also checks the page bridge's
 * closeView and setBrightness calls, which the bridge helper invokes by reflection on the
 * registered JavaScript interface.
 */
package co.kr.tordeno.billyangel

import android.Manifest.permission.POST_NOTIFICATIONS
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.webkit.WebView
import co.kr.tordeno.billyangel.util.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StampCardTest {
    @get:Rule val servers = StubServers()
    /**
     * Read when each test instance is created, after Robolectric has set up that test's
     * application.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun secondStrongShakeOpensStampCardAtFullBrightnessUntilLeft() {
        // Both the UID and the notification permission are set before MainActivity is built. With
        // the permission granted, no permission request is queued, so the null check after the
        // first shake sees only what the shakes start.
        PreferencesUtil.setUID(app, "42")
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is registered with the shadow SensorManager before the activity
        // exists, so the activity can find it and register its listener.
        sensors.addSensor(accel)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sends one accelerometer reading, given as x, y and z, to every registered listener.
        fun read(vararg v: Float) = sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, v).build())
        // A reading of gravity alone on z gives the following readings a baseline.
        read(0f, 0f, 9.8f)
        read(30f, 0f, 9.8f)
        // One strong reading is not enough to open the card; the second one below is.
        assertNull(shadowOf(main).nextStartedActivity)
        read(0f, 30f, 9.8f)
        val open = shadowOf(main).nextStartedActivity
        assertEquals(BarcodeWebViewActivity::class.java.name, open.component!!.className)
        // The shake also vibrates for 1000 ms, which is read from the shadow Vibrator.
        assertEquals(1000L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)

        // Builds the card from the very intent MainActivity started, so its extras reach the card.
        val card = Robolectric.buildActivity(BarcodeWebViewActivity::class.java, open).setup()
        val activity = card.get()
        // Fires the global-layout listeners by hand, so the web area's width, derived from
        // baseView, is set before it is checked.
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        val web = activity.requireViewById<WebView>(R.id.externalWebView)
        // The stored UID 42 appears as the uid query parameter of the loaded page.
        assertEquals("https://app.example/webui/stamp_card_shaking.php?pid=YOUR_PID&uid=42", shadowOf(web).lastLoadedUrl)
        val base = activity.requireViewById<View>(R.id.baseView).width
        // The web area is 90% of baseView's width, cut down to an Int; for example, 1000 px gives
        // 900 and 1001 px gives 900.
        assertEquals((base * 0.9).toInt(), activity.requireViewById<View>(R.id.webBaseView).layoutParams.width)
        assertEquals(1f, activity.window.attributes.screenBrightness)
        card.pause()
        // After a pause the brightness goes back to -1f, which is WindowManager's
        // BRIGHTNESS_OVERRIDE_NONE, so the system setting applies again.
        assertEquals(-1f, activity.window.attributes.screenBrightness)
        bridge(web, "closeView", "")
        // closeView from the page must finish the card activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageSetsFullBrightnessThenRestoresSaved() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the WebView calls the bridge on its own thread
        fun fromPage(value: String) {
            var thrown: Throwable? = null
            // Calls the bridge on a separate thread, as a page would. A Throwable is captured and
            // rethrown after join(), so a failure inside the bridge fails the test.
            Thread { try { bridge(main.binding.mainWebView, "setBrightness", value) } catch (e: Throwable) { thrown = e } }
                .apply { start(); join() }
            thrown?.let { throw it }
            // Runs whatever the bridge posted to the main thread, so the window attributes are
            // updated before they are checked.
            shadowOf(Looper.getMainLooper()).idle()
        }
        fromPage("1")
        assertEquals(1f, main.window.attributes.screenBrightness)
        fromPage("0")
        // The page's "0" restores the brightness saved before "1" was set, here the window's
        // initial -1f.
        assertEquals(-1f, main.window.attributes.screenBrightness)
    }
}
